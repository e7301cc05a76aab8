/*
 * Checks sign-in, with credentials carried in the profile URL, to a share that asks for a user.
 * The server accepts bob, whose password holds an at sign and a space, and an anonymous user with
 * an empty password. The share is listed as bob, as bob with a domain prefix, and with no
 * credentials. A wrong password must fail both on the plugin's binder and through a parcelled
 * entry on the explorer's side, with the same reason code.
 */
package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.mivavan.remote.EntryService;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Signing in with the URL's user and password, or anonymously, to a share that asks for a user.
 */
public class SignInTest extends PluginTest {

    @Override
    protected DavServer startServer() throws Exception {
        // The file is written here because startServer runs after share is made and before each
        // test.
        write(share, "a.txt", "a");
        Map<String, String> users = new HashMap<String, String>();
        users.put("bob", "p@ss word");
        users.put("anonymous", "");
        return new DavServer(share, false, users);
    }

    private List<RemoteEntry> list(EntryService service, String url, RemoteError error) throws Exception {
        return service.getChilds(service.create(url, error), error);
    }

    @Test
    public void signsInWithUrlCredentialsOrAnonymously() throws Exception {
        EntryService service = Explorer.bind(app, ProtocolType.HTTP);
        RemoteError error = new RemoteError();
        String url = server.profileUrl("bob", "p@ss word");
        // The at sign becomes %40 and the space becomes +, so the password cannot end the user
        // part of the URL early.
        assertTrue(url.contains("bob:p%40ss+word@"));
        assertEquals("a.txt", list(service, url, error).get(0).getName());
        // A WORKGROUP; prefix before the user must still sign in as bob.
        assertEquals("a.txt", list(service, url.replace("://", "://WORKGROUP;"), error).get(0).getName());
        // A URL with no credentials must also list the share.
        assertEquals("a.txt", list(service, server.profileUrl(), error).get(0).getName());
        assertEquals(0, error.code);
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        EntryService service = Explorer.bind(app, ProtocolType.HTTP);
        RemoteError error = new RemoteError();
        RemoteEntry root = service.create(server.profileUrl("bob", "wrong"), error);
        service.getChilds(root, error);
        assertEquals(RemoteError.ERROR, error.code);

        // the explorer's side: the entry it received, the service it bound
        EntryServiceWrapper wrapper = EntryServiceWrapper.getInstance(ProtocolType.HTTP);
        wrapper.setEntryService(service);
        wrapper.setConnected(true);
        Parcel parcel = Parcel.obtain();
        root.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        try {
            // The parcelled copy calls through the wrapper, and the failure comes back as
            // RemoteServiceException carrying the same code the binder call set.
            RemoteEntry.CREATOR.createFromParcel(parcel).getChilds();
            fail();
        } catch (RemoteServiceException e) {
            assertEquals(error.code, e.getReasonCode());
        }
    }
}
