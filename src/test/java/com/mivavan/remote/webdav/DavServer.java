package com.mivavan.remote.webdav;

import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

/**
 * A WebDAV share of one local folder: Tomcat's WebdavServlet on localhost, on a free port.
 */
public class DavServer {

    private final Tomcat tomcat = new Tomcat();
    private final ProtocolType protocol;

    /**
     * How long each GET or PUT waits before it is served, in ms, so that a transfer stays running.
     */
    public volatile long waitMillis = 0;

    public DavServer(File folder) throws Exception {
        this(folder, false, null);
    }

    /**
     * Over https with the certificate the build made (the tests trust it) when https is set;
     * asking for one of the users, each with its password, by Basic auth when users is given.
     */
    public DavServer(File folder, boolean https, Map<String, String> users) throws Exception {
        // MasterFactory.registryPrototype needs the JVM's one URL stream handler factory slot.
        TomcatURLStreamHandlerFactory.disable();
        protocol = https ? ProtocolType.HTTPS : ProtocolType.HTTP;
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        tomcat.setPort(0);
        if (https) {
            Connector connector = new Connector();
            connector.setPort(0);
            connector.setSecure(true);
            connector.setScheme("https");
            connector.setProperty("SSLEnabled", "true");
            SSLHostConfig ssl = new SSLHostConfig();
            // Robolectric's Conscrypt takes PKIX trust managers, and they refuse Tomcat's parameters
            ssl.setTruststoreAlgorithm("SunX509");
            SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
            certificate.setCertificateKeystoreFile(System.getProperty("dav.keystore"));
            certificate.setCertificateKeystorePassword(System.getProperty("javax.net.ssl.trustStorePassword"));
            ssl.addCertificate(certificate);
            connector.addSslHostConfig(ssl);
            tomcat.setConnector(connector);
        } else {
            tomcat.getConnector();
        }
        Context context = tomcat.addContext("", folder.getAbsolutePath());
        if (users != null) {
            for (Map.Entry<String, String> user : users.entrySet()) {
                tomcat.addUser(user.getKey(), user.getValue());
                tomcat.addRole(user.getKey(), "dav");
            }
            SecurityCollection all = new SecurityCollection();
            all.addPatternDecoded("/*");
            SecurityConstraint constraint = new SecurityConstraint();
            constraint.addAuthRole("dav");
            constraint.addCollection(all);
            context.addConstraint(constraint);
            context.addSecurityRole("dav");
            LoginConfig login = new LoginConfig();
            login.setAuthMethod("BASIC");
            context.setLoginConfig(login);
            context.getPipeline().addValve(new BasicAuthenticator());
        }
        Wrapper dav = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        dav.addInitParameter("readonly", "false");
        dav.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        FilterDef delay = new FilterDef();
        delay.setFilterName("delay");
        delay.setFilter((request, response, chain) -> {
            String method = ((HttpServletRequest) request).getMethod();
            if ("GET".equals(method) || "PUT".equals(method)) {
                try {
                    Thread.sleep(waitMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            chain.doFilter(request, response);
        });
        context.addFilterDef(delay);
        FilterMap map = new FilterMap();
        map.setFilterName("delay");
        map.addURLPatternDecoded("/*");
        context.addFilterMap(map);
        tomcat.start();
    }

    public int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    /**
     * The share's root as the explorer keeps it: the URL of a profile for this server, with no
     * credentials.
     */
    public String profileUrl() {
        Profile profile = new Profile(protocol, "localhost:" + getPort(), "", "", "");
        profile.setExt3("true");
        return profile.getServerUrl();
    }

    /**
     * The share's root for a profile that signs in as the user.
     */
    public String profileUrl(String user, String password) {
        return new Profile(protocol, "localhost:" + getPort(), "", user, password).getServerUrl();
    }

    /**
     * A file or folder of the share (a folder ends in "/"), as the plugin's listing gives it.
     */
    public String url(String path) {
        return profileUrl().replace("/?", "/" + path + "?");
    }

    public void stop() throws LifecycleException {
        tomcat.stop();
        tomcat.destroy();
    }
}
