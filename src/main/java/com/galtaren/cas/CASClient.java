/*
 * Singleton client that deletes a token on the CAS server. It sends an HTTP DELETE to the
 * configured server URL with the UTF-8 URL-encoded token appended as one path segment. It throws
 * IOException for any status outside 2xx, and logs the token once the server accepts the delete.
 */
package com.galtaren.cas;

import com.galtaren.cas.config.CASMBean;
import com.galtaren.cas.config.CASMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Client of the CAS server.
 */
public class CASClient {

    private static final Log log = LogFactory.getLog(CASClient.class);

    /**
     * Built when the class loads; getInstance always returns this one object.
     */
    private static final CASClient instance = new CASClient();

    /**
     * One HttpClient is reused for every delete this singleton sends.
     */
    private final HttpClient httpClient = HttpClient.newHttpClient();

    public static CASClient getInstance() {
        return instance;
    }

    /**
     * Deletes the token (ticket) on the CAS server.
     *
     * @throws IOException when the server cannot be reached or does not answer 2xx
     */
    public void invalidateToken(String token) throws IOException, InterruptedException {
        CASMBean config = CASMBeanC.getInstance();
        // Encoding keeps a token holding "/" or spaces inside one path segment; a null token makes
        // URLEncoder.encode throw NullPointerException.
        String url = config.getCasServerUrl() + "/" + URLEncoder.encode(token, StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).DELETE().build();
        HttpResponse<Void> response = httpClient.send(request, HttpResponse.BodyHandlers.discarding());
        // Integer division keeps the hundreds digit, e.g. 204 gives 2 and passes, while 404 gives
        // 4 and throws; HttpClient does not follow redirects by default, so a 302 throws too.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("CAS token delete " + url + " answered " + response.statusCode());
        }
        log.info("Invalidated CAS token " + token);
    }
}
