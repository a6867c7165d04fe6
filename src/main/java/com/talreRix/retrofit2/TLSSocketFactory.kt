/*
 * Every createSocket overload builds its socket on the default factory and passes it through
 * enableTLS, so all six paths add the same protocols. The cipher-suite getters only forward to
 * that factory. enableTLS changes nothing but the enabled protocol list, and keeps each protocol
 * already enabled.
 */
package com.talreRix.retrofit2

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Socket factory over the default SSLContext that also enables TLS 1.1 and 1.2 on every socket it
 * creates, where the platform supports them but leaves them off (old Android versions). Protocols
 * already enabled stay enabled.
 */
class TLSSocketFactory : SSLSocketFactory() {

    /**
     * Taken once, when the factory is constructed, and shared by every socket it creates.
     * SSLContext.getDefault throws NoSuchAlgorithmException when no default context exists.
     */
    private val delegate: SSLSocketFactory = SSLContext.getDefault().socketFactory

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over the already connected socket s; with autoClose, closing the returned socket
     * also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableTLS(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(): Socket = enableTLS(delegate.createSocket())

    override fun createSocket(host: String, port: Int): Socket = enableTLS(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableTLS(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTLS(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableTLS(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * A socket that is not an SSLSocket comes back untouched.
     */
    private fun enableTLS(socket: Socket): Socket {
        if (socket is SSLSocket) {
            val supported = socket.supportedProtocols.toSet()
            // The LinkedHashSet keeps the enabled order and ignores a protocol added twice:
            // enabled [TLSv1] with TLSv1.1 and TLSv1.2 supported becomes [TLSv1, TLSv1.1,
            // TLSv1.2].
            val protocols = LinkedHashSet(socket.enabledProtocols.toList())
            for (protocol in TLS_PROTOCOLS) {
                // Only supported names are added, because setEnabledProtocols throws
                // IllegalArgumentException for a name the socket does not support.
                if (protocol in supported) {
                    protocols.add(protocol)
                }
            }
            socket.enabledProtocols = protocols.toTypedArray()
        }
        return socket
    }

    companion object {
        private val TLS_PROTOCOLS = arrayOf("TLSv1.1", "TLSv1.2")
    }
}
