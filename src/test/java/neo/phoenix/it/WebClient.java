/*
 * Acts as a scripted browser for the integration tests. Each instance has its own cookie store, so
 * separate instances are separate sessions. It sends GETs, url-encoded POSTs and multipart POSTs
 * to the base URL. Every request passes through send, which, while followRedirects is on, follows
 * up to ten redirects itself as GETs and reports the last response's status, body and Location.
 * form scrapes a page's current form values and merges overrides into the flat name/value array
 * that post takes, so a test can resubmit a page as a browser would.
 */
package neo.phoenix.it;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser session for the integration tests: keeps the cookies, GETs and POSTs forms against
 * the Jetty that `mvn verify` starts (system property it.baseUrl).
 */
public class WebClient
{
    /**
     * When it.baseUrl is unset, port 8080 on localhost is used; the paths given to get and post
     * are appended to this value as they are.
     */
    public static final String BASE = System.getProperty("it.baseUrl", "http://localhost:8080");

    /**
     * location is the Location header of the final response, or null when that response has none.
     */
    public record Response(int status, String body, String location) {}

    /**
     * Groups 1 and 2 are the name and value of a hidden, text or password input; groups 3 and 4
     * are those of a checked checkbox or radio; group 5 is a select's name; group 6 is the value
     * of an option marked selected. The attributes must appear in exactly this order and quoting
     * to be found.
     */
    private static final Pattern FIELD = Pattern.compile("<input type=\"(?:hidden|text|password)\" name=\"([^\"]*)\" value=\"([^\"]*)\""
        + "|<input type=\"(?:checkbox|radio)\" name=\"([^\"]*)\" value=\"([^\"]*)\" checked|<select name=\"([^\"]*)\"|<option value=\"([^\"]*)\" selected");

    /**
     * The client itself never follows redirects, so send can count hops and keep the Location
     * header; the CookieManager that accepts all cookies keeps this instance's session cookie.
     */
    private final HttpClient mClient = HttpClient.newBuilder()
        .cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
        .followRedirects(HttpClient.Redirect.NEVER).build();

    /** When false, a redirect comes back as it is (status and location). */
    public boolean followRedirects = true;

    /** What the page's form posts (hidden, text and password fields, ticked boxes and radios, chosen options), with the given
     * fields replaced, added or (null) left out. */
    public static String[] form(String page, String... fields)
    {
        // The override names sit at the even indexes. They are collected first so that scraped
        // fields with the same name are skipped.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < fields.length; i += 2)
        {
            names.add(fields[i]);
        }
        List<String> pairs = new ArrayList<String>();
        Matcher m = FIELD.matcher(page);
        // A selected option carries no name of its own, so the name of the most recent select is
        // kept here and used for it.
        String select = null;
        while (m.find())
        {
            // Takes the name from whichever alternative matched; for a select tag it stays null,
            // but that branch only records the select's name.
            String name = m.group(1) != null ? m.group(1) : m.group(3) != null ? m.group(3) : m.group(6) != null ? select : null;
            if (m.group(5) != null)
            {
                select = unescape(m.group(5));
            }
            else if (!names.contains(unescape(name)))
            {
                pairs.add(unescape(name));
                // The value comes from the same alternative as the name. Entities are decoded
                // because post encodes the raw text again.
                pairs.add(unescape(m.group(2) != null ? m.group(2) : m.group(4) != null ? m.group(4) : m.group(6)));
            }
        }
        // Overrides are appended after the scraped fields. A null value drops the field, since its
        // scraped copy was already skipped. For example, form(page, "email", "x", "cancel", null)
        // posts the page's fields except email and cancel, then email=x.
        for (int i = 0; i < fields.length; i += 2)
        {
            if (fields[i + 1] != null)
            {
                pairs.add(fields[i]);
                pairs.add(fields[i + 1]);
            }
        }
        return pairs.toArray(new String[0]);
    }

    private static String unescape(String s)
    {
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Logs on as the given user, beside any other logon of that user. */
    public static WebClient logon(String user, String password) throws Exception
    {
        WebClient client = new WebClient();
        // The result of the logon post is not checked, so a failed logon only shows up in the
        // pages the caller fetches next.
        client.post("/logon.do", "userId", user, "password", password, "submitButton", "Log on", "hijackSession", "false");
        return client;
    }

    public Response get(String path) throws Exception
    {
        return send(HttpRequest.newBuilder(URI.create(BASE + path)).GET());
    }

    /** Posts name/value pairs url-encoded; a name may repeat. */
    public Response post(String path, String... nameValues) throws Exception
    {
        StringBuilder body = new StringBuilder();
        // Expects an even number of arguments. Each name and value is encoded as UTF-8 and pairs
        // are joined with &, keeping repeated names in their order.
        for (int i = 0; i < nameValues.length; i += 2)
        {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return send(HttpRequest.newBuilder(URI.create(BASE + path))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
    }

    /** Posts name/value pairs as multipart/form-data; a value that is a Path is sent as that file. */
    public Response postMultipart(String path, Object... nameValues) throws Exception
    {
        // The nanoTime suffix gives each request body its own boundary.
        String boundary = "----it" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < nameValues.length; i += 2)
        {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"";
            // A Path value becomes a file part with its file name and raw bytes; every other value
            // is written as its string form.
            if (nameValues[i + 1] instanceof Path file)
            {
                head += "; filename=\"" + file.getFileName() + "\"\r\nContent-Type: application/octet-stream";
                body.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(Files.readAllBytes(file));
            }
            else
            {
                body.write((head + "\r\n\r\n" + nameValues[i + 1]).getBytes(StandardCharsets.UTF_8));
            }
            // Each part ends with CRLF, and the final boundary followed by -- closes the body.
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(HttpRequest.newBuilder(URI.create(BASE + path))
            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
    }

    private Response send(HttpRequest.Builder request) throws Exception
    {
        HttpResponse<String> r = mClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
        String location = r.headers().firstValue("Location").orElse(null);
        // Loops while redirects are on, the status is 3xx, a Location is present and fewer than
        // ten hops have been made. Each hop resolves Location against the current URI and is sent
        // as a GET, so a POST answered by a 302 ends as a GET of the target.
        for (int hops = 0; followRedirects && location != null && r.statusCode() / 100 == 3 && hops < 10; hops++)
        {
            r = mClient.send(HttpRequest.newBuilder(r.uri().resolve(location)).GET().build(),
                             HttpResponse.BodyHandlers.ofString());
            location = r.headers().firstValue("Location").orElse(null);
        }
        return new Response(r.statusCode(), r.body(), location);
    }
}
