/*
 * Checks the download servlet over HTTP against one ConsoleServer that holds the cluster's default
 * data. It covers the error items of tasks, the analyze report as an attachment or as a page,
 * support dumps and CSV reports, plus the status codes for bad requests. The server and a super
 * user's session cookie are created once for the class and shared by every test, which only read.
 */
package com.peldavik.ui.webconsole.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldavik.proto.MGMTAPI;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The download servlet on the stand-in cluster's default seed.
 */
public class DownloadingServletTest {

    /**
     * The uuid of the volume named projects in the default data, as the report heading below
     * shows.
     */
    private static final String VOLUME = "5e2d8f1a-9c3b-4a7d-8e6f-0b1c2d3e4f01";
    private static ConsoleServer server;
    private static String cookie;

    @BeforeClass
    public static void start() throws Exception {
        server = new ConsoleServer(null);
        cookie = server.login(MGMTAPI.UserRole.SUPER_USER);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    private static ConsoleServer.Response download(String query) throws IOException {
        return server.get("/xssui/download?" + query, cookie);
    }

    /**
     * The body is the message of the status assertion, so a wrong status shows the servlet's error
     * text. The filename may be quoted or not. fileNamePattern is a regular expression, so its
     * dots must be escaped.
     */
    private static void assertAttachment(ConsoleServer.Response response, String fileNamePattern, String content) {
        assertEquals(response.body, 200, response.status);
        assertTrue(response.header("Content-Disposition"),
                response.header("Content-Disposition").matches("attachment; filename=\"?" + fileNamePattern + "\"?"));
        assertTrue(response.body, response.body.contains(content));
    }

    @Test
    public void taskErrorItems() throws Exception {
        assertAttachment(download("request=task&uuid=scrub%2B1.1&target=SUBTASK_ERROR_ITEMS"),
                "SUBTASK_ERROR_ITEMS\\d{8}-\\d{6}\\.txt", "Task-ID: scrub+1.1\n");
        // a '+' sent unencoded arrives as a space and is turned back
        ConsoleServer.Response supertask = download("request=TASK&uuid=scrub+1&target=supertask_error_items");
        // The request type and the target match regardless of case, and the lower-case target
        // reappears unchanged in the file name.
        assertAttachment(supertask, "supertask_error_items\\d{8}-\\d{6}\\.txt", "Files could not be scrubbed");
        assertTrue(supertask.body.contains("Task-ID: scrub+1.2") && supertask.body.contains("/results.csv\n"));
    }

    @Test
    public void analyzeReportAsFileAndAsPage() throws Exception {
        // target names the analyze query to report on; it is sent as analyze%2B2 so that its '+'
        // survives decoding.
        String query = "request=ANALYZE_VOLUME_REPORT&uuid=" + VOLUME + "&target=analyze%2B2&format=html";
        assertAttachment(download(query), "analyze-volume-report-" + VOLUME + "-\\d{8}-\\d{6}\\.html",
                "<h1>Volume projects</h1>");
        ConsoleServer.Response page = download(query + "&output=page");
        assertNull(page.header("Content-Disposition"));
        // Spaces are removed and the text is lower-cased, so text/html; charset=UTF-8 and similar
        // spellings all pass.
        assertEquals("text/html;charset=utf-8", page.header("Content-Type").replace(" ", "").toLowerCase());
        assertTrue(page.body.startsWith("<html>"));
        // A target that is not an analyze query yields the literal body no data.
        assertEquals("no data", download(query.replace("analyze%2B2", "scrub%2B1")).body);
    }

    @Test
    public void supportDump() throws Exception {
        ConsoleServer.Response dump = download("request=SUPPORT_DUMP&target=1");
        assertAttachment(dump, "support-dump-1\\.txt", "Support dump 1 of the stand-in cluster\n");
        assertTrue(dump.header("Content-Type").startsWith("text/plain"));
        // There is no dump 2, which gives 404; a target that is not a number gives 400.
        assertEquals(404, download("request=SUPPORT_DUMP&target=2").status);
        assertEquals(400, download("request=SUPPORT_DUMP&target=one").status);
    }

    @Test
    public void csvReports() throws Exception {
        // Every report name ends with a dash, eight digits, a dash, six digits and .csv.
        String ts = "-\\d{8}-\\d{6}\\.csv";
        assertAttachment(download("request=DOWNLOAD_FILE_ERROR_LIST_FOR_VOLUME&uuid=" + VOLUME),
                "file-error-report-volume-" + VOLUME + ts, "research," + VOLUME + ",/results.csv,replica missing on device 1004\n");
        assertAttachment(download("request=DOWNLOAD_FILE_ERROR_LIST_FOR_TENANT&uuid=media"),
                "file-error-report-tenant-media" + ts, "/2023/clip.mp4,unreadable block\n");
        assertAttachment(download("request=DOWNLOAD_FILE_ERROR_LIST_FOR_DEVICE&uuid=1004"),
                "file-error-report-device-1004" + ts, "/2023/clip.mp4");
        // The failure-domain target is given in lower case and appears upper-cased as RACK in the
        // name. The tenant report below gives no target and gets DISK.
        assertAttachment(download("request=DOWNLOAD_FILE_LIST_FOR_VOLUME_BY_FAILURE_DOMAIN&uuid=" + VOLUME + "&target=rack"),
                "file-failure-domain-report-volume-" + VOLUME + "-fd-RACK" + ts, "RACK,rack-2," + VOLUME + ",/results.csv\n");
        assertAttachment(download("request=DOWNLOAD_FILE_LIST_FOR_TENANT_BY_FAILURE_DOMAIN&uuid=research"),
                "file-failure-domain-report-tenant-research-fd-DISK" + ts, "DISK,1004," + VOLUME + ",/results.csv\n");
    }

    @Test
    public void errorAnswers() throws Exception {
        // A request without a cookie has no logged-in user and gets 401; a POST gets 400.
        assertEquals(401, server.get("/xssui/download?request=SUPPORT_DUMP&target=1", null).status);
        assertEquals(400, server.request("POST", "/xssui/download?request=SUPPORT_DUMP&target=1", cookie).status);
        // Missing or malformed parameters give 400. An unknown request type, a TASK request
        // without target and lookups of an unknown task or volume give 500.
        assertEquals(400, download("uuid=" + VOLUME).status);
        assertEquals(500, download("request=NO_SUCH_REQUEST").status);
        assertEquals(400, download("request=TASK&target=SUBTASK_ERROR_ITEMS").status);
        assertEquals(500, download("request=TASK&uuid=scrub%2B1.1").status);
        assertEquals(500, download("request=TASK&uuid=no-such-task&target=SUBTASK_ERROR_ITEMS").status);
        assertEquals(400, download("request=ANALYZE_VOLUME_REPORT&uuid=" + VOLUME + "&target=analyze%2B2&format=pdf").status);
        assertEquals(400, download("request=ANALYZE_VOLUME_REPORT&target=analyze%2B2&format=html").status);
        assertEquals(500, download("request=ANALYZE_VOLUME_REPORT&uuid=no-such-volume&target=analyze%2B2&format=html").status);
        assertEquals(400, download("request=DOWNLOAD_FILE_ERROR_LIST_FOR_DEVICE&uuid=disk").status);
        assertEquals(400, download("request=DOWNLOAD_FILE_ERROR_LIST_FOR_VOLUME").status);
        assertEquals(400, download("request=DOWNLOAD_FILE_LIST_FOR_VOLUME_BY_FAILURE_DOMAIN&uuid=" + VOLUME + "&target=galaxy").status);
    }
}
