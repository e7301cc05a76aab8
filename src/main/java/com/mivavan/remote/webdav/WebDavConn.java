/*
 * Talks WebDAV to servers named by URLs that carry their own credentials in the user info and four
 * extra settings in the query. The singleton's constructor registers the NTLM scheme and an https
 * handler process-wide. createWebDavConn turns a URL into a configured HttpClient, which is cached
 * in the static map unless a new one is asked for. Each operation gets a client that way, converts
 * the path with WebDavUtil.getDevUrl, runs one Jackrabbit method and releases its connection,
 * except getInputStream, which leaves the connection to the returned stream.
 */
package com.mivavan.remote.webdav;

import android.text.TextUtils;
import android.util.Log;

import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.L;
import com.mivavan.remote.webdav.Util.WebDavUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.DavMethod;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.MoveMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;

public final class WebDavConn {

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static WebDavConn INSTANCE = null;
    /**
     * Clients keyed by scheme and authority; the authority includes user info, so the same host
     * under other credentials gets its own client.
     */
    private static HashMap<String, HttpClient> mChannelMap = new HashMap<String, HttpClient>();

    public synchronized static WebDavConn getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebDavConn();
        }
        return INSTANCE;
    }

    private WebDavConn() {
        AuthPolicy.registerAuthScheme(AuthPolicy.NTLM, MivavanNTLMScheme.class);
        // Replaces the global https handler, with 443 as its default port, for every HttpClient in
        // the process.
        Protocol proto = new Protocol("https", new SSLProtocolSocketFactory(), 443);
        Protocol.registerProtocol("https", proto);
    }

    public HttpClient createWebDavConn(String urlString, boolean isNew)
            throws IOException {
        URL url = new URL(urlString);
        HttpClient ch;
        // A new client is neither looked up nor stored, so each call with isNew builds a separate
        // connection manager.
        if (isNew) {
            ch = getClientFromKey(url);
        } else {
            ch = mChannelMap.get(getKey(url));
            if (ch == null) {
                L.e("create channelsftp with url %s", url.getHost() + url.getPath());
                ch = getClientFromKey(url);
                mChannelMap.put(getKey(url), ch);
            }
        }
        return ch;
    }

    private String getKey(final URL url) {
        return url.getProtocol() + "://" + url.getAuthority();
    }

    private HttpClient getClientFromKey(URL url) throws IOException {
        // Host and path only, the URL carries the credentials
        Log.e("WebDavConn", "create client with url" + url.getHost() + url.getPath());
        ProtocolType proto = ProtocolType.createProtocol(url.toExternalForm());
        String userinfo = url.getUserInfo();
        String hostname = url.getHost();
        String user_pass = userinfo;
        String username = "";
        String password = "";
        if (!TextUtils.isEmpty(userinfo)) {
            // With a ';', only the text after it is read as user:password, so dom;alice:pw gives
            // alice:pw; with nothing after the ';' the credentials stay empty.
            if (userinfo.contains(";")) {
                String parts[] = userinfo.split(";");
                user_pass = "";
                if (parts.length > 0) {
                }
                if (parts.length > 1) {
                    user_pass = parts[1];
                }
            }
            String parts[] = user_pass.split(":");

            // Non-empty user info without a ':' is rejected with an IOException.
            if (!TextUtils.isEmpty(user_pass) && !user_pass.contains(":")) {
                throw new IOException(
                        "Application version is too old, please update it from Market in order to be compatible with newer plugins");

            }

            if (parts.length > 0) {
                // URLDecoder turns %XX escapes back into characters and '+' into a space.
                username = URLDecoder.decode(parts[0]);
            }
            if (parts.length > 1) {
                password = URLDecoder.decode(parts[1]);
            }
        }

        Profile prof = new Profile(proto, hostname, "", username, password);
        // The query is required and must hold at least four &-separated fields, which are read in
        // order into ext1 to ext4 whatever their names. Each value is the text after '=', so a=b
        // gives b and a bare a leaves that ext unset.
        String[] exts = url.getQuery().split("&");
        String[] temp;
        temp = exts[0].split("=");
        if (temp.length > 1) {
            prof.setExt1(temp[1]);
        }
        temp = exts[1].split("=");
        if (temp.length > 1) {
            prof.setExt2(temp[1]);
        }
        temp = exts[2].split("=");
        if (temp.length > 1) {
            prof.setExt3(temp[1]);
        }
        temp = exts[3].split("=");
        if (temp.length > 1) {
            prof.setExt4(temp[1]);
        }

        return getHttpClient(
                prof.getProtocol(),
                hostname,
                username,
                password,
                url.getPort() > 0 ? url.getPort() : url.getDefaultPort(),
                prof);
    }

    private HttpClient getHttpClient(ProtocolType protocol, String hostname,
                                     String username, String password, int port, Profile prof) throws IOException {
        final int maxHostConnections = 20;
        final HostConfiguration hostConfig = new HostConfiguration();
        hostConfig.setHost(hostname, port, prof.getProtocol().toString());
        final HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        final HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        // Up to 20 pooled connections to this host; the manager is private to this client.
        params.setMaxConnectionsPerHost(hostConfig, maxHostConnections);
        connectionManager.setParams(params);
        HttpClient client = new HttpClient(connectionManager);
        Credentials creds;
        // An empty ext3 gives NTLM credentials from the URL, with the hostname as workstation and
        // an empty domain; any ext3 value switches to anonymous login with an empty password.
        if (TextUtils.isEmpty(prof.getExt3())) {
            creds = new NTCredentials(username, password, hostname, "");
        } else {
            creds = new UsernamePasswordCredentials("anonymous", "");
        }
        // AuthScope.ANY answers a challenge from any host, port or realm with these credentials.
        client.getState().setCredentials(AuthScope.ANY, creds);
        client.setHostConfiguration(hostConfig);
        return client;
    }

    public synchronized List<MultiStatusResponse> listWebDavResource(String path)
            throws IOException, DavException {
        HttpClient client = createWebDavConn(path, false);
        DavMethod pFind = null;
        try {

            // PROPFIND should be used with a depth of 1.
            String url = WebDavUtil.getDevUrl(path);

            // Depth 1 returns the folder itself plus its direct children, each with all its
            // properties.
            pFind = new PropFindMethod(url, DavConstants.PROPFIND_ALL_PROP, DavConstants.DEPTH_1);
            ArrayList<Header> arr = new ArrayList<Header>();
            arr.addAll(Arrays.asList(pFind.getRequestHeaders()));

            client.executeMethod(pFind);
            MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();
            return Arrays.asList(multiStatus.getResponses());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (DavException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on success and failure alike, after the multistatus has been parsed, so the
            // pooled connection is returned either way.
            if (pFind != null) {
                pFind.releaseConnection();
            }
        }
    }


    public InputStream getInputStream(String path, long startFrom)
            throws IOException {
        L.e(getClass(), "XXX getInputStream -------------------> %s from %d",
                WebDavUtil.getPath(path), startFrom);
        HttpClient client = createWebDavConn(path, false);
        String url = WebDavUtil.getDevUrl(path);
        final GetMethod getMethod = new GetMethod(url);
        if (startFrom > 0) {
            // Resumes a download: startFrom 1024 sends bytes=1024-, asking for everything from the
            // 1025th byte on.
            getMethod.setRequestHeader("Range", "bytes=" + startFrom + "-");
        }
        client.executeMethod(getMethod);
        // Only 200, or 206 for a range, is accepted. The status text becomes the exception message.
        if (getMethod.getStatusCode() != HttpStatus.SC_OK && getMethod.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
            getMethod.releaseConnection();
            throw new IOException(getMethod.getStatusText());
        }
        // The connection is not released here; it stays in use until the caller reads the stream
        // to its end or closes it.
        return getMethod.getResponseBodyAsStream();

    }

    public boolean deleteRemote(String path) throws IOException {
        HttpClient client = createWebDavConn(path, false);
        String url = WebDavUtil.getDevUrl(path);
        DeleteMethod delete = new DeleteMethod(url);
        client.executeMethod(delete);
        // Releasing before reading the status is fine, since the status line was stored when the
        // response came in.
        delete.releaseConnection();
        L.e(getClass(), "TODO deleteRemote -------------------> %s",
                delete.getStatusLine());
        // Besides the method's own success check, a plain 200 also counts as deleted.
        return delete.succeeded() || delete.getStatusCode() == HttpStatus.SC_OK;
    }


    public boolean renameto(String oldName, String newName)
            throws HttpException, IOException {
        L.e(getClass(), "TODO xxxx implement %s -------------------> newname %s", WebDavUtil.getPath(oldName), WebDavUtil.getPath(newName));
        HttpClient client = createWebDavConn(oldName, false);
        String oldUrl = WebDavUtil.getDevUrl(oldName);
        String newUrl = WebDavUtil.getDevUrl(newName);
        // The true flag sets Overwrite, so an existing resource at the new name is replaced.
        MoveMethod rename = new MoveMethod(oldUrl, newUrl, true);
        client.executeMethod(rename);
        rename.releaseConnection();
        return rename.succeeded() || rename.getStatusCode() == HttpStatus.SC_OK;
    }


    public boolean mkdir(String parentPath) throws HttpException, IOException {
        L.e(getClass(), "TODO mkdir ------------------->  %s", WebDavUtil.getPath(parentPath));
        // Path only, the URL carries the credentials
        Log.e("WebDavConn", "TODO mkdir ------------------->  %s" + new URL(parentPath).getPath());
        HttpClient client = createWebDavConn(parentPath, false);
        String url = WebDavUtil.getDevUrl(parentPath);
        MkColMethod mkdir = new MkColMethod(url);
        client.executeMethod(mkdir);
        mkdir.releaseConnection();
        // 201 Created is the usual answer to MKCOL; 200 is accepted as well.
        return mkdir.succeeded() || mkdir.getStatusCode() == HttpStatus.SC_OK || mkdir.getStatusCode() == HttpStatus.SC_CREATED;
    }
}
