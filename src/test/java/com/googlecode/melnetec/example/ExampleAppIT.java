/*
 * Integration tests that drive the running example app and check its pages and error handling: the
 * edit page's empty and saved states, the show page by id, field injection, and 404 answers for
 * full-page and XHR requests. One HttpClient serves each test instance. It keeps cookies and
 * follows redirects, so each save answers the page it lands on, and that page's final URI carries
 * the new id. The helpers get, post and save build requests, while idOf, nameInput and find pull
 * values out of responses and fail the test when a pattern is absent. One test instead calls the
 * edit page object directly to check rollback.
 */
package com.googlecode.melnetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.melnetec.example.entities.Item;
import com.googlecode.melnetec.example.pages.EditItem;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Tries the example app, mostly over HTTP as the build serves it with jetty-maven-plugin (mvn verify). */
public class ExampleAppIT
{
    private static final String APP = "http://localhost:8080";

    /**
     * Text the tests look for in a body to tell a default exception report from an answer produced
     * by the registered HttpException handler.
     */
    private static final String EXCEPTION_REPORT = "An unexpected application exception has occurred.";

    /**
     * The cookie store keeps the session between the GET that renders a form and the POST that
     * submits it. Following redirects makes save answer the reopened edit page.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
                    .followRedirects(HttpClient.Redirect.NORMAL).build();

    @Test
    public void editPageOfNoIdShowsEmptyFormForNewBean() throws Exception
    {
        HttpResponse<String> page = get("/edititem", false);
        assertEquals(200, page.statusCode());
        // An empty form renders the name input with no value attribute at all.
        assertFalse(nameInput(page).contains("value="));
        assertTrue(page.body().contains("<p id=\"message\"></p>"));
    }

    @Test
    public void savingANewBeanGivesItANewIdAndReopensItsEditPage() throws Exception
    {
        HttpResponse<String> first = save("Первый");
        assertTrue(first.body().contains("Информация сохранена"));
        assertTrue(nameInput(first).contains("value=\"Первый\""));
        // Each save of a new bean must land on a different /edititem/{id} URI.
        assertNotEquals(idOf(first), idOf(save("Второй")));
    }

    @Test
    public void failedSaveRollsItsTransactionBack()
    {
        DaoManager daoManager = new DaoManager();
        EditItem page = new EditItem()
        {
            @Override
            protected void beforeSave()
            {
                throw new IllegalArgumentException("constraint violated");
            }
        };
        page.setDaoManager(daoManager);
        // beforeSave throws inside the save, and that exception must reach the caller unwrapped.
        assertThrows(IllegalArgumentException.class, page::onSuccessFromBeanEdit);
        // GenericDao.save throws IllegalStateException only when no unit of work is open on this
        // thread, so this shows that the failed save ended its unit of work rather than leaving it
        // open.
        assertThrows(IllegalStateException.class, () -> daoManager.getGenericDao().save(new Item()));
    }

    @Test
    public void showPageShowsTheBeanOfItsId() throws Exception
    {
        long first = idOf(save("Первый")), second = idOf(save("Второй"));
        assertTrue(get("/showitem/" + first, false).body().contains("<p id=\"name\">Первый</p>"));
        assertTrue(get("/showitem/" + second, false).body().contains("<p id=\"name\">Второй</p>"));
    }

    @Test
    public void injectBeanFieldGetsTheServiceNamedByTheField() throws Exception
    {
        assertTrue(get("/showitem/" + idOf(save("Первый")), false).body().contains("Locale: en"));
    }

    @Test
    public void unknownIdAnswers404() throws Exception
    {
        // The answer must be a plain 404 from the handler, not the exception report.
        HttpResponse<String> page = get("/showitem/99999", false);
        assertEquals(404, page.statusCode());
        assertFalse(page.body().contains(EXCEPTION_REPORT));
    }

    @Test
    public void malformedIdAnswers404() throws Exception
    {
        // An id that is not a number must also map to 404.
        assertEquals(404, get("/showitem/abc", false).statusCode());
    }

    @Test
    public void xhrRequestGetsHandlersStatusAndMessage() throws Exception
    {
        HttpResponse<String> page = get("/showitem/99999", true);
        assertEquals(404, page.statusCode());
        // The header carries the exception message, which for HttpException(404) is "HTTP 404".
        assertEquals("HTTP 404", page.headers().firstValue("X-Tapestry-ErrorMessage").orElse(null));
        assertFalse(page.body().contains(EXCEPTION_REPORT));
    }

    @Test
    public void exceptionNoHandlerMatchesGetsTapestrysReport() throws Exception
    {
        // A t:formdata value that cannot be decoded makes the submission fail with an exception
        // the HttpException handler does not cover.
        assertTrue(post("/edititem.beanedit", "t:formdata=broken&name=x").body().contains(EXCEPTION_REPORT));
    }

    private HttpResponse<String> get(String path, boolean xhr) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(APP + path));
        if (xhr)
        {
            // This header marks the request as XHR, so errors take the handler's XHR status path
            // rather than a full error page.
            request.header("X-Requested-With", "XMLHttpRequest");
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String path, String form) throws Exception
    {
        return client.send(HttpRequest.newBuilder(URI.create(APP + path))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Submits the edit page's form for a new bean; answers the page it is redirected to. */
    private HttpResponse<String> save(String name) throws Exception
    {
        // The hidden t:formdata value is copied from a freshly rendered form because the
        // submission must be posted with it alongside the name field.
        String formData = find("value=\"([^\"]*)\" name=\"t:formdata\"", get("/edititem", false).body());
        // Both values are URL-encoded as UTF-8 so the Cyrillic names and any special characters in
        // the form data survive the form body.
        return post("/edititem.beanedit", "t:formdata=" + URLEncoder.encode(formData, StandardCharsets.UTF_8)
                        + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
    }

    private static long idOf(HttpResponse<String> editPage)
    {
        return Long.parseLong(find("/edititem/(\\d+)$", editPage.uri().toString()));
    }

    private static String nameInput(HttpResponse<String> editPage)
    {
        // Captures the whole input tag with id "name" so callers can check its value attribute.
        return find("(<input[^>]*id=\"name\"[^>]*>)", editPage.body());
    }

    private static String find(String regex, String text)
    {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // A missing match fails the test, reporting the pattern and the searched text; every
        // pattern passed here has a group 1.
        assertTrue(regex + " not in " + text, matcher.find());
        return matcher.group(1);
    }
}
