/*
 * Serves web console downloads over HTTP GET: task error listings, analyze-volume reports, support
 * dump files, and CSV reports of file errors or of files by failure domain. doGet requires an HTTP
 * session holding a "usersession" attribute, runs the rest under RpcControl delegation of that
 * user's credentials, and picks a handler from the request-type parameter. Handlers check their
 * parameters, set 400 or another error status and throw on bad input; one catch block logs the
 * exception and sends an error using the status already set, or 500 when none was. The response
 * output stream is closed in a finally block once the session check has passed.
 */
package com.peldavik.ui.webconsole.server;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.peldavik.api.ManagementSession;
import com.peldavik.common.queryengine.FileErrorListQuery;
import com.peldavik.common.queryengine.FileFailureDomainListQuery;
import com.peldavik.common.queryengine.QueryQueue;
import com.peldavik.foundation.ErrorResponseException;
import com.peldavik.foundation.logging.Logging;
import com.peldavik.foundation.pbrpc.client.RpcControl;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.ui.webconsole.shared.DownloadURL;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DownloadingServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;

  /**
   * Produces year, month, day, a hyphen, then hour, minute, second, appended to every generated
   * download filename as a timestamp from the server clock.
   */
  private static final DateTimeFormatter DATE_FORMAT =
      DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
  /**
   * Interval between isFinished checks while a streaming query runs.
   */
  private static final long QUERY_CHECK_PERIOD_MS = 500;

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    // Downloads are only served through doGet; any POST gets 400.
    resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
        "Request for download only responds to GET requests");
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    // getSession(false) does not create a session; the attribute read in the condition runs only
    // when a session exists, and either a missing session or a missing UserSession gives 401.
    HttpSession current = req.getSession(false);
    UserSession session;
    if (current == null
        || (session = (UserSession) current.getAttribute("usersession")) == null) {
      resp.sendError(HttpServletResponse.SC_UNAUTHORIZED,
          "Unauthorized: Please make sure you are logged in into"
              + " the Peldavik Webconsole.");
      return;
    }
    // All management RPCs in this block carry the logged-in user's credentials; the scope is
    // closed when the block exits, on exceptions too.
    try (RpcControl.Scope scope =
        RpcControl.withDelegation(session.getAuthenticatedUser().getUserCredentials())) {
      // Each rejection sets the status before throwing so the catch block below can send that same
      // status with the message.
      if (Strings.isNullOrEmpty(req.getParameter(DownloadURL.Query.REQUEST.getValue()))) {
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        throw new ServletException("Bad request: Request parameter is missing");
      }
      ManagementSession mgmtSession = session.getMgmtSession();
      // The request type is uppercased, so matching ignores case; a name that matches no constant
      // makes valueOf throw with the status still unset, which ends as 500.
      switch (DownloadURL.RequestType.valueOf(
          req.getParameter(DownloadURL.Query.REQUEST.getValue()).toUpperCase())) {
        case TASK: {
          processTaskRequest(mgmtSession, resp, req);
          break;
        }
        case ANALYZE_VOLUME_REPORT: {
          processAnalyzeVolumeReportRequest(mgmtSession, resp, req);
          break;
        }
        case SUPPORT_DUMP: {
          String supportDumpId = req.getParameter(DownloadURL.Query.TARGET.getValue());
          try {
            // Long.parseLong also throws NumberFormatException for a null value, so a missing
            // target id gets 400 as well.
            long id = Long.parseLong(supportDumpId);
            processSupportRequest(mgmtSession, id, resp);
          } catch (NumberFormatException e) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            throw new ServletException("Bad request: dump id should be given as an integer");
          }
          break;
        }
        case DOWNLOAD_FILE_ERROR_LIST_FOR_VOLUME: {
          String volumeUuid = req.getParameter(DownloadURL.Query.UUID.getValue());
          if (Strings.isNullOrEmpty(volumeUuid)) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            throw new ServletException("Bad request: volume uuid parameter is missing");
          }
          // Headers must be set before the query starts writing, because the query writes CSV
          // straight to the response output stream.
          resp.setHeader("Content-Disposition",
              "attachment; filename=file-error-report-volume-" + volumeUuid + "-"
                  + LocalDateTime.now().format(DATE_FORMAT) + ".csv");
          resp.setContentType("application/x-download");
          // The volume UUID goes in the slot the tenant case leaves null, and the tenant case
          // fills the slot this one leaves null.
          FileErrorListQuery query = new FileErrorListQuery(
              session.getMgmtSession().getChannelFactory(), new QueryQueue(), volumeUuid, null,
              resp.getOutputStream());
          // Flushing sends the status and headers to the client before the query produces any
          // rows.
          resp.getOutputStream().flush();
          query.runQuery();
          // The request thread stays here until the query reports it has finished, so the output
          // stream stays open for its writes; an interruption during sleep falls through to the
          // catch block below.
          while (!query.isFinished()) {
            Thread.sleep(QUERY_CHECK_PERIOD_MS);
          }
          break;
        }
        case DOWNLOAD_FILE_ERROR_LIST_FOR_DEVICE: {
          long deviceId;
          // The device id is read from the UUID parameter and must parse as a long; a missing or
          // non-numeric value gets 400.
          String id = req.getParameter(DownloadURL.Query.UUID.getValue());
          try {
            deviceId = Long.parseLong(id);
          } catch (NumberFormatException e) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            throw new ServletException("Bad request: invalid device ID parameter");
          }
          resp.setHeader("Content-Disposition",
              "attachment; filename=file-error-report-device-" + deviceId + "-"
                  + LocalDateTime.now().format(DATE_FORMAT) + ".csv");
          resp.setContentType("application/x-download");
          // Uses the constructor that takes a numeric device id instead of volume and tenant ids.
          FileErrorListQuery query = new FileErrorListQuery(
              session.getMgmtSession().getChannelFactory(), new QueryQueue(), deviceId,
              resp.getOutputStream());
          resp.getOutputStream().flush();
          query.runQuery();
          while (!query.isFinished()) {
            Thread.sleep(QUERY_CHECK_PERIOD_MS);
          }
          break;
        }
        case DOWNLOAD_FILE_ERROR_LIST_FOR_TENANT: {
          // The tenant id is read from the UUID parameter; the variable name is reused from the
          // volume case, but the value is passed in the tenant slot below.
          String volumeUuid = req.getParameter(DownloadURL.Query.UUID.getValue());
          if (Strings.isNullOrEmpty(volumeUuid)) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            throw new ServletException("Bad request: tenant ID parameter is missing");
          }
          resp.setHeader("Content-Disposition",
              "attachment; filename=file-error-report-tenant-" + volumeUuid + "-"
                  + LocalDateTime.now().format(DATE_FORMAT) + ".csv");
          resp.setContentType("application/x-download");
          FileErrorListQuery query = new FileErrorListQuery(
              session.getMgmtSession().getChannelFactory(), new QueryQueue(), null, volumeUuid,
              resp.getOutputStream());
          resp.getOutputStream().flush();
          query.runQuery();
          while (!query.isFinished()) {
            Thread.sleep(QUERY_CHECK_PERIOD_MS);
          }
          break;
        }
        case DOWNLOAD_FILE_LIST_FOR_VOLUME_BY_FAILURE_DOMAIN: {
          String volumeUuid = req.getParameter(DownloadURL.Query.UUID.getValue());
          String failureDomain = req.getParameter(DownloadURL.Query.TARGET.getValue());
          if (Strings.isNullOrEmpty(volumeUuid)) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            throw new ServletException("Bad request: volume uuid parameter is missing");
          }
          // The failure domain is optional; when given, it is uppercased and must name a
          // MGMTAPI.FailureDomainType constant, otherwise 400. The uppercased value is what
          // reaches the filename and the query.
          if (!Strings.isNullOrEmpty(failureDomain)) {
            failureDomain = failureDomain.toUpperCase();
            try {
              MGMTAPI.FailureDomainType.valueOf(failureDomain);
            } catch (Exception e) {
              resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
              throw new ServletException(
                  "Bad request: invalid failure domain type parameter: " + failureDomain);
            }
          }
          // A missing failure domain shows as DISK in the filename; an empty one skips the check
          // above and stays empty, giving "-fd--" in the name.
          resp.setHeader("Content-Disposition",
              "attachment; filename=file-failure-domain-report-volume-" + volumeUuid + "-fd-"
                  + (failureDomain == null ? "DISK" : failureDomain) + "-"
                  + LocalDateTime.now().format(DATE_FORMAT) + ".csv");
          resp.setContentType("application/x-download");
          // When no failure domain was given, null is passed through to the query.
          FileFailureDomainListQuery query = new FileFailureDomainListQuery(
              session.getMgmtSession().getChannelFactory(), new QueryQueue(), volumeUuid, null,
              failureDomain, resp.getOutputStream());
          resp.getOutputStream().flush();
          query.runQuery();
          while (!query.isFinished()) {
            Thread.sleep(QUERY_CHECK_PERIOD_MS);
          }
          break;
        }
        case DOWNLOAD_FILE_LIST_FOR_TENANT_BY_FAILURE_DOMAIN: {
          String volumeUuid = req.getParameter(DownloadURL.Query.UUID.getValue());
          String failureDomain = req.getParameter(DownloadURL.Query.TARGET.getValue());
          if (Strings.isNullOrEmpty(volumeUuid)) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            throw new ServletException("Bad request: tenant ID parameter is missing");
          }
          // Same failure domain check as the volume case.
          if (!Strings.isNullOrEmpty(failureDomain)) {
            failureDomain = failureDomain.toUpperCase();
            try {
              MGMTAPI.FailureDomainType.valueOf(failureDomain);
            } catch (Exception e) {
              resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
              throw new ServletException(
                  "Bad request: invalid failure domain type parameter: " + failureDomain);
            }
          }
          resp.setHeader("Content-Disposition",
              "attachment; filename=file-failure-domain-report-tenant-" + volumeUuid + "-fd-"
                  + (failureDomain == null ? "DISK" : failureDomain) + "-"
                  + LocalDateTime.now().format(DATE_FORMAT) + ".csv");
          resp.setContentType("application/x-download");
          // Tenant id in the second id slot, mirroring the volume case.
          FileFailureDomainListQuery query = new FileFailureDomainListQuery(
              session.getMgmtSession().getChannelFactory(), new QueryQueue(), null, volumeUuid,
              failureDomain, resp.getOutputStream());
          resp.getOutputStream().flush();
          query.runQuery();
          while (!query.isFinished()) {
            Thread.sleep(QUERY_CHECK_PERIOD_MS);
          }
          break;
        }
        default:
          // Reached only for RequestType constants that have no case above.
          throw new IllegalStateException("Unknown request type: "
              + req.getParameter(DownloadURL.Query.REQUEST.getValue()));
      }
    } catch (Exception e) {
      // Every failure is logged here, client errors included.
      Logging.logError(4, this, e);
      // Example: a non-numeric dump id sets 400 before throwing, so the client gets 400 with that
      // message; an exception thrown while the status is still below 400 is sent as 500.
      resp.sendError(resp.getStatus() >= HttpServletResponse.SC_BAD_REQUEST ? resp.getStatus()
          : HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    } finally {
      // Runs after success and after sendError alike; the support dump path has already closed the
      // stream itself.
      resp.getOutputStream().close();
    }
  }

  private void processTaskRequest(ManagementSession session, HttpServletResponse response,
      HttpServletRequest req) throws ServletException {
    // The task id is read from the UUID parameter and must be present.
    if (Strings.isNullOrEmpty(req.getParameter(DownloadURL.Query.UUID.getValue()))) {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      throw new ServletException("Bad request: Download was requested for illegal task ID "
          + req.getParameter(DownloadURL.Query.UUID.getValue()));
    }
    // The target type comes from the TARGET parameter, case-insensitively; if it is missing,
    // toUpperCase on null throws and the outer handler answers 500.
    DownloadURL.TaskTargetType targetType = DownloadURL.TaskTargetType
        .valueOf(req.getParameter(DownloadURL.Query.TARGET.getValue()).toUpperCase());
    // a '+' in the task id arrives decoded as a space
    String taskId =
        req.getParameter(DownloadURL.Query.UUID.getValue()).replaceAll(" ", "+");
    MGMTAPI.GetTaskListRequest.Builder b = MGMTAPI.GetTaskListRequest.newBuilder();
    // For a supertask the server is asked for all tasks under the given parent id; otherwise it is
    // asked for the one task id.
    if (targetType == DownloadURL.TaskTargetType.SUPERTASK_ERROR_ITEMS) {
      b.setByParentTaskId(taskId);
    } else {
      b.addAllTaskId(Lists.newArrayList(taskId));
    }
    try {
      List<MGMTAPI.TaskInfo> taskInfoList = session.getTasks(b.build());
      // An empty result is reported as 500 through an IllegalStateException, which the outer catch
      // handles like any other exception.
      if (taskInfoList == null || taskInfoList.isEmpty()) {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        throw new IllegalStateException("No data could be retrieved for requested task " + taskId);
      }
      String text = "";
      switch (targetType) {
        // A subtask request uses only the first returned task, while a supertask request joins the
        // text of every child task in the order returned.
        case SUBTASK_ERROR_ITEMS:
          text = getTextWithErrorItems(taskInfoList.get(0));
          break;
        case SUPERTASK_ERROR_ITEMS:
          for (MGMTAPI.TaskInfo taskinfo : taskInfoList) {
            text = text.concat(getTextWithErrorItems(taskinfo));
          }
          break;
        // Reached only for TaskTargetType constants that have no case above.
        default:
          response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
          throw new IllegalStateException(
              "Unknown task target type: " + DownloadURL.TaskTargetType.valueOf(
                  req.getParameter(DownloadURL.Query.TARGET.getValue()).toUpperCase()));
      }
      // Encoding comes before the Content-Length header so the length counts bytes, not
      // characters.
      byte[] bytes = text.getBytes("UTF-8");

      // The filename is the raw TARGET value followed directly by the timestamp, with no
      // separator.
      response.setHeader("Content-Disposition",
          "attachment; filename=" + req.getParameter(DownloadURL.Query.TARGET.getValue())
              + LocalDateTime.now().format(DATE_FORMAT) + ".txt");
      response.setContentType("application/x-download");
      response.setContentLength(bytes.length);
      response.getOutputStream().write(bytes);
    } catch (IOException e) {
      throw new ServletException(e.getMessage(), e);
    }
  }

  private void processAnalyzeVolumeReportRequest(ManagementSession session,
      HttpServletResponse response, HttpServletRequest request) throws ServletException {
    String volumeUuid = request.getParameter(DownloadURL.Query.UUID.getValue());
    String taskId = request.getParameter(DownloadURL.Query.TARGET.getValue());
    // Stays null when the format parameter is missing or matches no constant; the null is reported
    // only after the UUID and task id checks, so those errors come first.
    DownloadURL.AnalyzeVolumeFormat format = null;
    try {
      format = DownloadURL.AnalyzeVolumeFormat
          .valueOf(request.getParameter(DownloadURL.Query.FORMAT.getValue()).toUpperCase());
    } catch (Exception ignored) {}
    DownloadURL.OutputType outputType;
    // A missing or unknown output type silently falls back to FILE.
    try {
      outputType = DownloadURL.OutputType
          .valueOf(request.getParameter(DownloadURL.Query.OUTPUT.getValue()).toUpperCase());
    } catch (Exception e) {
      outputType = DownloadURL.OutputType.FILE;
    }

    if (Strings.isNullOrEmpty(volumeUuid)) {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      throw new ServletException(
          "Bad request. Analyze volume report was requested for illegal volume UUID " + volumeUuid);
    }
    if (Strings.isNullOrEmpty(taskId)) {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      throw new ServletException(
          "Bad request. Analyze volume report was requested for illegal task ID " + taskId);
    }
    if (format == null) {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      throw new ServletException(
          "Bad request. Invalid analyze volume report format was requested: "
              + request.getParameter(DownloadURL.Query.FORMAT.getValue()));
    }
    // Only HTML has a mapping; any other format throws IllegalArgumentException, which ends as
    // 500.
    MGMTAPI.GetAnalyzeReportsRequest.Format apiFormat = convertToApi(format);
    try {
      MGMTAPI.GetAnalyzeReportsResponse resp = session.getAnalyzeReports(
          MGMTAPI.GetAnalyzeReportsRequest.newBuilder().setVolumeUuid(volumeUuid).setTaskId(taskId)
              .setFormat(apiFormat).build());
      // Used when the server response carries no report string.
      byte[] bytes = "no data".getBytes(Charsets.UTF_8);
      // Takes the report field's bytes directly, so the body is the report's UTF-8 encoding
      // without decoding and re-encoding it.
      if (resp.hasReportString()) {
        bytes = resp.getReportStringBytes().toByteArray();
      }
      // FILE sends an attachment with a known length; PAGE sends it inline as UTF-8 HTML with no
      // length set; any other output type writes the bytes with neither header set.
      if (outputType == DownloadURL.OutputType.FILE) {
        response.setHeader("Content-Disposition",
            "attachment; filename=analyze-volume-report-" + volumeUuid + "-"
                + LocalDateTime.now().format(DATE_FORMAT) + "." + convertToFileExtension(apiFormat));
        response.setContentType("application/x-download");
        response.setContentLength(bytes.length);
      } else if (outputType == DownloadURL.OutputType.PAGE) {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html");
      }
      response.getOutputStream().write(bytes);
    } catch (IOException | ErrorResponseException e) {
      throw new ServletException(e.getMessage(), e);
    }
  }

  private void processSupportRequest(ManagementSession session, long id,
      HttpServletResponse response) throws IOException, ServletException {
    // A null result or a path that does not exist gives 404.
    File file = session.getSupportDumpFile(id);
    if (file != null && file.exists()) {
      // get MIME type of the file
      String mimeType = getServletContext().getMimeType(file.getPath());
      if (mimeType == null) {
        // set to binary type if MIME mapping not found
        mimeType = "application/octet-stream";
      }
      response.setContentType(mimeType);
      // The long variant carries the length of files larger than the int range.
      response.setContentLengthLong(file.length());

      // set headers for the response
      String headerKey = "Content-Disposition";
      // The file name is quoted in the header so names with spaces stay whole.
      String headerValue = String.format("attachment; filename=\"%s\"", file.getName());
      response.setHeader(headerKey, headerValue);

      // copy the file to the output stream of the response
      FileInputStream inStream = new FileInputStream(file);
      ServletOutputStream outStream = response.getOutputStream();
      try {
        byte[] buffer = new byte[4096];
        int bytesRead = -1;

        while ((bytesRead = inStream.read(buffer)) != -1) {
          outStream.write(buffer, 0, bytesRead);
        }
      } finally {
        inStream.close();
        outStream.close();
      }
    } else {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      throw new ServletException("File not found: Support dump for given id is not found");
    }
  }

  /**
   * Static mapping from the URL-level format to the API format.
   */
  private static MGMTAPI.GetAnalyzeReportsRequest.Format convertToApi(
      DownloadURL.AnalyzeVolumeFormat format) {
    switch (format) {
      case HTML:
        return MGMTAPI.GetAnalyzeReportsRequest.Format.HTML;
      default:
        throw new IllegalArgumentException("Unknown volume report format: " + format);
    }
  }

  /**
   * Any format other than HTML gives an empty extension, which leaves the filename ending in a
   * dot.
   */
  private String convertToFileExtension(MGMTAPI.GetAnalyzeReportsRequest.Format format) {
    switch (format) {
      case HTML:
        return "html";
      default:
        return "";
    }
  }

  /**
   * A task with no error details gives an empty string. Example: task t with one error "E" listing
   * items a and b gives "Task-ID: t\n", then the separator, "E", the separator, "a\n", "b\n", and
   * finally "\n\n".
   */
  private static String getTextWithErrorItems(MGMTAPI.TaskInfo info) {
    String text = "";
    if (info.getErrorDetailsCount() > 0) {
      String taskId = "Task-ID: " + info.getTaskId() + "\n";
      final String separator = "\n-------------------------------------------------------------\n";
      for (MGMTAPI.TaskInfo.ErrorDetails errors : info.getErrorDetailsList()) {
        String title = new StringBuilder().append(separator).append(errors.getDescription())
            .append(separator).toString();
        taskId = taskId.concat(generateText(title, errors.getItemList()));
      }
      text = taskId.concat("\n\n");
    }
    return text;
  }

  /**
   * A null or empty item list returns just the title; otherwise each item is added on its own line
   * after it.
   */
  private static String generateText(String title, List<String> items) {
    String text = title;

    if (items != null && !items.isEmpty()) {
      for (String string : items) {
        text = text.concat(string + "\n");
      }
    }
    return text;
  }
}
