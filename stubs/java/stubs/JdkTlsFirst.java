package stubs;

import javax.net.ssl.SSLContext;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test-JVM set-up for the catalog server stand-in: Robolectric puts Conscrypt first among the
 * security providers, after which the JDK's own TLS (which the stand-in's HttpsServer uses) fails
 * its static set-up. Starting it once before any test runs avoids that. Named as surefire's
 * listener in pom.xml.
 */
public class JdkTlsFirst extends RunListener {
  @Override
  public void testRunStarted(Description description) throws Exception {
    SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
    context.init(null, null, null);
    context.createSSLEngine();
  }
}
