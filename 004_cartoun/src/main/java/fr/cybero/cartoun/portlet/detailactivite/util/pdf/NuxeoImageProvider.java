package fr.cybero.cartoun.portlet.detailactivite.util.pdf;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;
import com.itextpdf.tool.xml.pipeline.html.AbstractImageProvider;

import fr.cybero.portail.cms.nuxeo.api.NuxeoController;

import java.io.IOException;

/**
 * Image provider of the PDF export: the images of the HTML content, fetched from Nuxeo by their binary links.
 */
public class NuxeoImageProvider extends AbstractImageProvider {

    /** Nuxeo controller. */
    private final NuxeoController nuxeoController;


    /**
     * Constructor.
     *
     * @param nuxeoController Nuxeo controller
     */
    public NuxeoImageProvider(NuxeoController nuxeoController) {
        super();
        this.nuxeoController = nuxeoController;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Image retrieve(String src) {
        // The superclass looks in this provider's store first, so an src already stored is not
        // fetched from Nuxeo again.
        Image image = super.retrieve(src);
        if (image == null) {
            // If there are no bytes for the src, the result is null.
            byte[] bytes = PDFUtil.getImage(src, this.nuxeoController);
            if (bytes != null) {
                try {
                    image = Image.getInstance(bytes);
                    // Only images that decode successfully are stored. A failed src is fetched
                    // again on the next call.
                    this.store(src, image);
                } catch (BadElementException e) {
                    // Unreadable bytes give null instead of an exception, so the rest of the
                    // export continues.
                    image = null;
                } catch (IOException e) {
                    image = null;
                }
            }
        }
        return image;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getImageRootPath() {
        // Images come from Nuxeo only
        return null;
    }

}
