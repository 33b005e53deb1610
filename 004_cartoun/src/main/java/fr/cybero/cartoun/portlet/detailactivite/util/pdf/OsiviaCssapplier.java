package fr.cybero.cartoun.portlet.detailactivite.util.pdf;

import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.tool.xml.Tag;
import com.itextpdf.tool.xml.css.apply.MarginMemory;
import com.itextpdf.tool.xml.css.apply.PageSizeContainable;
import com.itextpdf.tool.xml.html.CssAppliersImpl;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;

/**
 * CSS appliers of the PDF export: images get their size, borders and spacing from OsiviaImageCssApplier, other
 * elements the default appliers.
 */
public class OsiviaCssapplier extends CssAppliersImpl {

    /** Image CSS applier. */
    private final OsiviaImageCssApplier imageCssApplier = new OsiviaImageCssApplier();


    /**
     * {@inheritDoc}
     */
    @Override
    public Element apply(Element element, Tag tag, MarginMemory marginMemory, PageSizeContainable pageSizeContainable,
            HtmlPipelineContext htmlPipelineContext) {
        // Images skip the default appliers entirely, including margin memory and page size. Their
        // style comes only from the image applier.
        if (element instanceof Image) {
            return this.imageCssApplier.apply((Image) element, tag);
        }
        // Every other element keeps the default styling.
        return super.apply(element, tag, marginMemory, pageSizeContainable, htmlPipelineContext);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected CssAppliersImpl getClonedObject() {
        // The HTML pipeline works on a clone of its context's appliers
        return new OsiviaCssapplier();
    }

}
