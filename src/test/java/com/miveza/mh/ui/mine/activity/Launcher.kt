/*
 * Renders the badge screen against a local HTTP server and saves a PNG of it. StubServer starts
 * once, on the first read of url, at a free loopback port, and serves each request path from the
 * file under stubs/server, or a 404. launch points UrlManager at it and idles until both catalogs
 * have filled. idleUntil polls up to 500 times with a 10 ms sleep between polls, then fails.
 */
package com.miveza.mh.ui.mine.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import com.androidx.lv.base.http.UrlManager
import com.miveza.mh.R
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/** The start (README): saves a PNG of the screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val activity = StubServer.launch()
        val frame = activity.binding.rvFrame.findViewHolderForAdapterPosition(1)!!.itemView
        // Waits until the first catalog frame's image has loaded, so the picture includes it.
        StubServer.idleUntil { frame.findViewById<ImageView>(R.id.ivFrame).drawable != null }
        val view = activity.window.decorView
        // The decor view must already have a size; a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, as is stubs/server below.
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + file.absolutePath)
    }
}

/** Serves stubs/server on this machine. */
object StubServer {
    val url by lazy {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = File("stubs/server" + exchange.requestURI.path).takeIf { it.isFile }?.readBytes()
            // A length of -1 sends no body with the 404; a 200 sends exactly the file's bytes.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        "http://127.0.0.1:${server.address.port}"
    }

    fun launch(): BadgeDisplaySettingActivity {
        UrlManager.getInstance().baseUrl = url
        val activity = Robolectric.buildActivity(BadgeDisplaySettingActivity::class.java).setup().get()
        idleUntil { activity.frameItems.isNotEmpty() && activity.allBadges.isNotEmpty() }
        return activity
    }

    /** Runs the main looper until [done]. */
    fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(10)
        }
        error("timed out")
    }
}
