// Stand-in (not the real servers): registered with surefire, so the stand-in's CA and trust store
// exist before any test or app class builds an HTTPS client.
package stubs

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

class StandInListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        StandInCa.ensure()
    }
}
