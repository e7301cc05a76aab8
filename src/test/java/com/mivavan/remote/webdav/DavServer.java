package com.mivavan.remote.webdav;

import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.nio.file.Files;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * A WebDAV share of one local folder: Tomcat's WebdavServlet on localhost, on a free port.
 */
public class DavServer {

    private final Tomcat tomcat = new Tomcat();

    /**
     * How long each GET waits before it is served, in ms, so that a transfer stays running.
     */
    public volatile long getDelay = 0;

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
        FilterDef delay = new FilterDef();
        delay.setFilterName("delay");
        delay.setFilter((request, response, chain) -> {
            if ("GET".equals(((HttpServletRequest) request).getMethod())) {
                try {
                    Thread.sleep(getDelay);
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
