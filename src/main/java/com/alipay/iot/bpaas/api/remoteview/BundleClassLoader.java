/*
 * A plugin loader over a dex path that looks up classes and resources in a fixed order: first the
 * loader that defined java.lang.Object, then its own dex, then the parent. autoFallback only
 * controls whether resource lookups reach the parent; class lookups always try the parent last.
 * getResources joins the three sources through CompositeEnumeration, which drains them in order
 * and skips empty or null slots.
 */
package com.alipay.iot.bpaas.api.remoteview;

import dalvik.system.PathClassLoader;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 插件ClassLoader
 */
public class BundleClassLoader extends PathClassLoader {
    /**
     * Read only by getResource and getResources, never by loadClass.
     */
    public final boolean autoFallback;

    /**
     * Passes a null library search path and turns fallback on.
     */
    public BundleClassLoader(String dexPath, ClassLoader parent) {
        this(dexPath, null, parent, true);
    }

    public BundleClassLoader(String dexPath, String librarySearchPath, ClassLoader parent) {
        this(dexPath, librarySearchPath, parent, true);
    }

    public BundleClassLoader(String dexPath, String librarySearchPath, ClassLoader parent, boolean autoFallback) {
        super(dexPath, librarySearchPath, parent);
        this.autoFallback = autoFallback;
    }

    @Override
    public URL getResource(String name) {
        URL url;
        // 先查找框架
        ClassLoader appClassLoader = Object.class.getClassLoader();
        // A framework resource hides a same-named resource in this plugin's dex.
        url = appClassLoader.getResource(name);
        if (url == null) {
            // 查找自己
            url = this.findResource(name);
            if(url == null){
                // 其他的
                if(this.autoFallback){
                    // 已经取过一次app了
                    final ClassLoader otherLoader = this.getParent();
                    if(otherLoader == null){
                        url = null;
                    }else{
                        url = otherLoader.getResource(name);
                    }
                }else{
                    url = null;
                }
            }
        }

        return url;
    }

    // 依次合并框架、自身和父ClassLoader的资源
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        // Slot 2 stays null when there is no parent or fallback is off. Results keep the order
        // framework, own, parent, with no de-duplication.
        final Enumeration<URL>[] enums = new Enumeration[3];
        enums[0] = Object.class.getClassLoader().getResources(name);
        enums[1] = this.findResources(name);
        // 其他的
        if(this.getParent() != null && this.autoFallback){
            final ClassLoader otherLoader = this.getParent();
            enums[2] = otherLoader.getResources(name);
        }

        return new CompositeEnumeration<URL>(enums);
    }

    // 让框架类都走到appClassLoader中 其他的懒加载
    @Override
    public Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        Class<?> clazz;

        // 1. 先查找框架
        clazz = findLoadedClass(className);
        if(clazz != null){
            return clazz;
        }
        try {
            ClassLoader appClassLoader = Object.class.getClassLoader();
            // Framework classes always come from Object's loader, so a plugin cannot shadow them.
            clazz = appClassLoader.loadClass(className);
            return clazz;
        } catch (ClassNotFoundException ignored) {
        }

        try {
            // 2.1 自己的类
            return findClass(className);
        } catch (ClassNotFoundException e) {
            // The parent is tried even when autoFallback is false; without a parent the lookup
            // ends in ClassNotFoundException.
            try {
                // 2.2 其他的
                final ClassLoader otherLoader = this.getParent();
                if (otherLoader != null) {
                    // Goes through the parent's own delegation.
                    return otherLoader.loadClass(className);
                }
            } catch (ClassNotFoundException ignored) {
            }

            // The exception rethrown is the one from findClass, not the parent's.
            throw e;
        }
    }



    /**
     * Joins an array of enumerations end to end in index order. Null entries are allowed and
     * skipped.
     */
    public static final class CompositeEnumeration<E> implements Enumeration<E>{
        public final Enumeration<E>[] enumerations;
        /**
         * Index of the enumeration being drained. It only grows, so exhausted sources are not
         * checked again.
         */
        public int currentIndex;

        public CompositeEnumeration(Enumeration<E>[] enumerations){
            this.enumerations = enumerations;
        }

        /**
         * Moves past null or exhausted slots and stops on one with an element. For [empty, null, C
         * with 2 items] it settles on index 2, yields C's two items, then reports false.
         */
        private boolean advance(){
            while(currentIndex < enumerations.length){
                final Enumeration<E> enumeration = enumerations[currentIndex];

                if(enumeration != null && enumeration.hasMoreElements()){
                    return true;
                }
                currentIndex++;
            }
            return false;
        }

        @Override
        public boolean hasMoreElements() {
            return advance();
        }

        @Override
        public E nextElement() {
            // Once every slot is exhausted, this throws as the Enumeration contract requires.
            if(!advance()){
                throw new NoSuchElementException();
            }

            return enumerations[currentIndex].nextElement();
        }
    }
}
