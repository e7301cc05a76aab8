package com.mivavan.remote.webdav;

import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;

/**
 * A WebDAV share of one local folder: Tomcat's WebdavServlet on localhost, on a free port.
 */
public class DavServer {

    private final Tomcat tomcat = new Tomcat();

    public DavServer(File folder) throws Exception {
        // MasterFactory.registryPrototype needs the JVM's one URL stream handler factory slot.
        TomcatURLStreamHandlerFactory.disable();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        tomcat.setPort(0);
        tomcat.getConnector();
        Context context = tomcat.addContext("", folder.getAbsolutePath());
        Wrapper dav = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        dav.addInitParameter("readonly", "false");
        dav.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        tomcat.start();
    }

    public int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    /**
     * The share's root as the explorer keeps it: the URL of a profile for this server.
     */
    public String profileUrl() {
        Profile profile = new Profile(ProtocolType.HTTP, "localhost:" + getPort(), "", "", "");
        profile.setExt3("true");
        return profile.getServerUrl();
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
