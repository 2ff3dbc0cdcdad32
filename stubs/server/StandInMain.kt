// Stand-in for the app's ride-sharing API server (the real one cannot be had). This file runs it
// alone on 127.0.0.1 (port 3000, or the first argument) until the process is stopped.
package ru.zaldadex.standin

fun main(args: Array<String>) {
    val server = startStandIn(port = args.firstOrNull()?.toIntOrNull() ?: 3000)
    println("API stand-in on http://127.0.0.1:${server.port}/api/v1/ and ws://127.0.0.1:${server.port}/ws/chat")
    println("admin: +79990000001 / admin12345 (owner)")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
