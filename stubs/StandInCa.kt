// Stand-in (not the real servers): the certificate authority of the stand-in servers. The app's
// URLs stay as they are; the JVM reaches the stand-in through an https proxy and trusts this CA
// through a trust store that must exist before the first HTTPS client is built.
package stubs

import java.io.File
import java.security.KeyStore
import okhttp3.tls.HeldCertificate

object StandInCa {
    private const val PROPERTY = "standin.ca"
    private const val PASSWORD = "standin"

    /** Creates the CA and the trust store once per JVM; every Robolectric sandbox reuses them. */
    @Synchronized
    fun ensure(): HeldCertificate {
        System.getProperty(PROPERTY)?.let { return HeldCertificate.decode(it) }
        val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("Stand-in CA").build()
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        val jdk = File(System.getProperty("java.home"), "lib/security/cacerts")
        if (jdk.exists()) {
            val cacerts = KeyStore.getInstance(jdk, "changeit".toCharArray())
            for (alias in cacerts.aliases()) store.setCertificateEntry(alias, cacerts.getCertificate(alias))
        }
        store.setCertificateEntry("standin-ca", ca.certificate)
        val file = File.createTempFile("standin-truststore", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty(PROPERTY, ca.certificatePem() + ca.privateKeyPkcs8Pem())
        return ca
    }
}
