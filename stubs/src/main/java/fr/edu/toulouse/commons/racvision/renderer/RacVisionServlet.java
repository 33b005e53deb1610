package fr.edu.toulouse.commons.racvision.renderer;

import fr.edu.toulouse.commons.racvision.test.RacVisionTest;
import fr.edu.toulouse.commons.racvision.test.RacVisionTestResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the supervision library's servlet: a GET runs the service's tests and writes the XML report, the
 * application's metadata then each test result.
 */
public abstract class RacVisionServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;


    protected abstract RacVisionService getService();


    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        RacVisionService service = this.getService();
        response.setContentType("text/xml");
        response.setCharacterEncoding(service.getCharsetName());

        PrintWriter writer = response.getWriter();
        writer.println("<?xml version=\"1.0\" encoding=\"" + service.getCharsetName() + "\"?>");
        writer.println("<racvision>");
        writer.println("  <application id=\"" + xml(service.getApplicationId()) + "\" name=\"" + xml(service.getApplicationName()) + "\" description=\""
                + xml(service.getApplicationDescription()) + "\" version=\"" + xml(service.getApplicationVersion()) + "\" periodStart=\""
                + date(service.getApplicationPeriodStart()) + "\" periodEnd=\"" + date(service.getApplicationPeriodEnd()) + "\" />");
        for (RacVisionTest test : service.getTests()) {
            for (RacVisionTestResult result : test.run()) {
                writer.println("  <test id=\"" + xml(result.getId()) + "\" required=\"" + result.isRequired() + "\" description=\""
                        + xml(result.getDescription()) + "\" state=\"" + result.getState().getState() + "\" message=\""
                        + xml(result.getState().getMessage()) + "\" />");
            }
        }
        writer.println("</racvision>");
        writer.flush();
    }


    private static String xml(String value) {
        return StringUtils.replaceEach(StringUtils.defaultString(value), new String[]{"&", "<", ">", "\""}, new String[]{"&amp;", "&lt;", "&gt;", "&quot;"});
    }

    private static String date(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

}
