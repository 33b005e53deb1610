/*
 * Streams an activity to the portlet response as an A4 PDF: title and summary, then a borderless
 * two-column table of label and value rows, then one section per non-blank HTML field. writePdf
 * fixes the order. addField turns each value, list or date into one row, with an empty cell for
 * blank values. addReferents lists referent uids. addHtml sanitizes and parses HTML through
 * PDFUtil, handing it the NuxeoController built for this request. iText and I/O failures are
 * rethrown as PortletException.
 */
package fr.cybero.cartoun.portlet.detailactivite.service;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import fr.cybero.cartoun.portlet.detailactivite.bean.ActiviteBean;
import fr.cybero.cartoun.portlet.detailactivite.bean.LinkBean;
import fr.cybero.cartoun.portlet.detailactivite.bean.ReferentBean;
import fr.cybero.cartoun.portlet.detailactivite.util.pdf.PDFUtil;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Export service implementation: the activity as a PDF document, its HTML fields rendered through PDFUtil.
 *
 */
public class ExportService implements IExportService {

    /** Title font. */
    private static final Font TITLE_FONT = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 18);
    /** Section font. */
    private static final Font SECTION_FONT = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 13);
    /** Label font. */
    private static final Font LABEL_FONT = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
    /** Value font. */
    private static final Font VALUE_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10);


    /**
     * {@inheritDoc}
     */
    @Override
    public void writePdf(ResourceRequest request, ResourceResponse response, PortletContext portletContext, ActiviteBean activity)
            throws PortletException {
        NuxeoController nuxeoController = new NuxeoController(request, response, portletContext);

        response.setContentType("application/pdf");
        // The download is named after the activity's webid, e.g. unum_cartes.pdf, or activite.pdf
        // when the webid is null or empty. Headers are set before the output stream is taken,
        // since nothing has been written yet.
        response.setProperty("Content-Disposition", "attachment; filename=\"" + StringUtils.defaultIfEmpty(activity.getWebId(), "activite") + ".pdf\"");

        com.itextpdf.text.Document pdf = new com.itextpdf.text.Document(PageSize.A4);
        try {
            // The writer binds the document to the response stream. Elements can only be added
            // between open and close, and close writes the final pages and trailer to the stream.
            PdfWriter.getInstance(pdf, response.getPortletOutputStream());
            pdf.open();

            pdf.add(new Paragraph(activity.getTitle(), TITLE_FONT));
            pdf.add(new Paragraph(activity.getSummary(), VALUE_FONT));

            // Fields
            PdfPTable fields = new PdfPTable(new float[]{1, 3});
            fields.setWidthPercentage(100);
            fields.setSpacingBefore(10);
            this.addField(fields, "Auteur", activity.getAuthor());
            this.addField(fields, "Publication", this.format(activity.getDatePublication()));
            this.addField(fields, "Modification", this.format(activity.getDateModification()));
            this.addField(fields, "Niveau", activity.getLevel());
            this.addField(fields, "Durée", activity.getDuration());
            this.addField(fields, "Transférabilité", activity.getTransferability());
            this.addField(fields, "Disciplines", activity.getLstDisciplines());
            this.addField(fields, "Publics", activity.getLstPublics());
            this.addField(fields, "Natures pédagogiques", activity.getLstPedagogicals());
            this.addField(fields, "Pratiques", activity.getLstPractices());
            this.addField(fields, "Cadres d'utilisation", activity.getLstCadres());
            this.addField(fields, "Lieux", activity.getLstPlaces());
            this.addField(fields, "Outils", activity.getLstTools());
            this.addField(fields, "Compétences", activity.getLstCompetence());
            this.addField(fields, "Parcours", activity.getLstParcours());
            this.addField(fields, "Axes", activity.getLstAxes());
            this.addField(fields, "Logiciels", activity.getLstSoftware());
            // Each online software link shows as its name followed by its URL in parentheses. A
            // null list stays empty, so the row gets an empty value cell.
            List<String> internetSoftwares = new ArrayList<String>();
            if (activity.getLstESoftware() != null) {
                for (LinkBean software : activity.getLstESoftware()) {
                    internetSoftwares.add(software.getName() + " (" + software.getUrl() + ")");
                }
            }
            this.addField(fields, "Logiciels en ligne", internetSoftwares);
            // A null referent list adds no row at all, unlike the other fields, which always add
            // their label row.
            this.addReferents(fields, activity.getLabelReferent1(), activity.getLstReferent1());
            this.addReferents(fields, activity.getLabelReferent2(), activity.getLstReferent2());
            this.addReferents(fields, activity.getLabelReferent3(), activity.getLstReferent3());
            pdf.add(fields);

            // HTML fields
            this.addHtml(pdf, "Scénario", activity.getScenario(), nuxeoController);
            this.addHtml(pdf, "Pièges à éviter", activity.getTrap(), nuxeoController);
            this.addHtml(pdf, "Analyse", activity.getAnalysis(), nuxeoController);

            pdf.close();
        } catch (DocumentException e) {
            throw new PortletException(e);
        } catch (IOException e) {
            throw new PortletException(e);
        }
    }


    /**
     * Always adds exactly two cells, which keeps the two-column table aligned row by row. Null,
     * empty or whitespace-only values get PDFUtil's empty cell.
     */
    private void addField(PdfPTable table, String label, String value) {
        table.addCell(this.cell(new Phrase(label, LABEL_FONT)));
        if (StringUtils.isBlank(value)) {
            table.addCell(PDFUtil.emptyCell());
        } else {
            table.addCell(this.cell(new Phrase(value, VALUE_FONT)));
        }
    }

    /**
     * Joins a list with ", ", e.g. [a, b] becomes "a, b". A null list and an empty list both end
     * as a blank value and thus an empty cell.
     */
    private void addField(PdfPTable table, String label, List<String> values) {
        this.addField(table, label, values == null ? null : StringUtils.join(values, ", "));
    }

    /**
     * Referents are listed by uid only, in list order. A referent with a null uid joins as an
     * empty string.
     */
    private void addReferents(PdfPTable table, String label, List<ReferentBean> referents) {
        if (referents != null) {
            List<String> uids = new ArrayList<String>(referents.size());
            for (ReferentBean referent : referents) {
                uids.add(referent.getUid());
            }
            this.addField(table, label, uids);
        }
    }

    private PdfPCell cell(Phrase phrase) {
        PdfPCell cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    private void addHtml(com.itextpdf.text.Document pdf, String title, String html, NuxeoController nuxeoController)
            throws DocumentException, IOException {
        // Blank HTML adds nothing, not even the section title.
        if (StringUtils.isNotBlank(html)) {
            Paragraph section = new Paragraph(title, SECTION_FONT);
            section.setSpacingBefore(10);
            pdf.add(section);
            // The content is parsed as XML: a fragment gets one root
            for (Element element : PDFUtil.parseStringHTMLToElements("<div>" + PDFUtil.sanitizeHTML(html) + "</div>", nuxeoController)) {
                pdf.add(element);
            }
            // A blank line separates each HTML section from the next.
            pdf.add(Chunk.NEWLINE);
        }
    }

    private String format(Date date) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. A
        // null date gives null and thus an empty cell. Day 5 of month 3 prints as 05/03 followed
        // by the four-digit year.
        return date == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

}
