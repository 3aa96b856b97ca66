package com.dortevik

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * Starts the replacement server (stubs/server) on a free port of this machine and points the app's
 * base URLs at it through the JVM properties the app reads.
 */
object BackendServer {
    private var process: Process? = null
    lateinit var url: String

    @Synchronized
    fun start(): String {
        process?.let { return url }
        val root = generateSequence(File("").absoluteFile) { it.parentFile }.first { File(it, "stubs/server/server.js").isFile }
        val dataDir = File(root, "target/server-data").apply { deleteRecursively(); mkdirs() }
        val p = ProcessBuilder("node", "stubs/server/server.js", "--port", "0", "--data-dir", dataDir.path)
            .directory(root).redirectErrorStream(true).start()
        val out = BufferedReader(InputStreamReader(p.inputStream))
        val line = out.readLine() ?: error("the replacement server did not start")
        url = Regex("http://[^ ]+").find(line)!!.value.trimEnd('/') + "/"
        Thread { out.forEachLine { } }.apply { isDaemon = true }.start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy(); p.waitFor(5, TimeUnit.SECONDS) })
        process = p
        for (name in listOf("baseUrl", "chatUrl", "socketUrl", "placesUrl")) System.setProperty("dortevik.$name", url)
        return url
    }
}
