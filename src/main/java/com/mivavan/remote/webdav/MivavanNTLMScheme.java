package com.mivavan.remote.webdav;

import org.apache.commons.httpclient.auth.NTLMScheme;

/**
 * The NTLM scheme WebDavConn registers; commons-httpclient's NTLMScheme does the work.
 */
public class MivavanNTLMScheme extends NTLMScheme {
}
