/*
 * Downloads an image from a URL on a new thread and shows it in an ImageView, using the view's tag
 * to remember the URL most recently requested for it. A result is applied on the UI thread only if
 * the tag still holds that URL, so a slower earlier download never overwrites a newer one. The
 * avatar loader swaps between the image and a fallback TextView, while the result-icon loader only
 * changes the image's own visibility.
 */
package uts.sdk.modules.boolAbcp

import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.net.URL

private const val REMOTE_IMAGE_TAG = "BoolAbcpRemoteImage"

object RemoteImageHelper {
	@JvmStatic
	fun loadMerchantAvatar(url: String?, imageView: ImageView?, fallbackView: TextView?) {
		if (imageView == null || fallbackView == null) {
			return
		}

		// A null URL becomes empty and whitespace is trimmed, so a blank string clears the image
		// as null does, and the tag holds the trimmed form.
		val normalizedUrl = url?.trim() ?: ""
		val currentTag = imageView.tag as? String ?: ""

		// For the same non-empty URL with an image already drawn, the download is skipped and the
		// image is just shown. A tag that is not a String counts as empty here.
		if (normalizedUrl == currentTag && normalizedUrl.isNotEmpty() && imageView.drawable != null) {
			imageView.post {
				imageView.visibility = View.VISIBLE
				fallbackView.visibility = View.GONE
			}
			return
		}

		// The tag is set before any work is queued, and every later check compares against it.
		// Calling with "b" while "a" is still loading makes the result for "a" be dropped.
		imageView.tag = normalizedUrl

		if (normalizedUrl.isEmpty()) {
			imageView.post {
				imageView.setImageDrawable(null)
				imageView.visibility = View.GONE
				fallbackView.visibility = View.VISIBLE
			}
			return
		}

		// Until the download finishes, the fallback is shown in place of the image.
		imageView.post {
			imageView.visibility = View.GONE
			fallbackView.visibility = View.VISIBLE
		}

		// Each call that gets this far starts its own thread; use closes the stream whether
		// decoding succeeds or throws.
		Thread {
			try {
				URL(normalizedUrl).openStream().use { stream ->
					val bitmap = BitmapFactory.decodeStream(stream)
					imageView.post {
						if (imageView.tag != normalizedUrl) {
							return@post
						}
						// decodeStream returns null when it cannot decode the bytes as an image,
						// and that case shows the fallback just as an error does.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap)
							imageView.visibility = View.VISIBLE
							fallbackView.visibility = View.GONE
						} else {
							imageView.setImageDrawable(null)
							imageView.visibility = View.GONE
							fallbackView.visibility = View.VISIBLE
						}
					}
				}
			} catch (error: Exception) {
				// Errors from a malformed URL or a failed connection land here; the fallback is
				// shown only if no newer request has taken the view.
				Log.e(REMOTE_IMAGE_TAG, "loadMerchantAvatar failed: $normalizedUrl", error)
				imageView.post {
					if (imageView.tag != normalizedUrl) {
						return@post
					}
					imageView.setImageDrawable(null)
					imageView.visibility = View.GONE
					fallbackView.visibility = View.VISIBLE
				}
			}
		}.start()
	}

	@JvmStatic
	fun loadResultIcon(url: String?, imageView: ImageView?) {
		if (imageView == null) {
			return
		}

		val normalizedUrl = url?.trim() ?: ""
		val currentTag = imageView.tag as? String ?: ""

		// Same shortcut as the avatar loader, with no fallback view to hide.
		if (normalizedUrl == currentTag && normalizedUrl.isNotEmpty() && imageView.drawable != null) {
			imageView.post { imageView.visibility = View.VISIBLE }
			return
		}

		imageView.tag = normalizedUrl

		if (normalizedUrl.isEmpty()) {
			imageView.post {
				imageView.setImageDrawable(null)
				imageView.visibility = View.GONE
			}
			return
		}

		// INVISIBLE rather than GONE keeps the icon's space in the layout while it loads or after
		// a failed load; only an empty URL collapses it with GONE.
		imageView.post {
			imageView.setImageDrawable(null)
			imageView.visibility = View.INVISIBLE
		}

		Thread {
			try {
				URL(normalizedUrl).openStream().use { stream ->
					val bitmap = BitmapFactory.decodeStream(stream)
					imageView.post {
						if (imageView.tag != normalizedUrl) {
							return@post
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap)
							imageView.visibility = View.VISIBLE
						} else {
							imageView.setImageDrawable(null)
							imageView.visibility = View.INVISIBLE
						}
					}
				}
			} catch (error: Exception) {
				Log.e(REMOTE_IMAGE_TAG, "loadResultIcon failed: $normalizedUrl", error)
				imageView.post {
					if (imageView.tag != normalizedUrl) {
						return@post
					}
					imageView.setImageDrawable(null)
					imageView.visibility = View.INVISIBLE
				}
			}
		}.start()
	}
}
