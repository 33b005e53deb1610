/*
 * Copies the size, border and spacing styles of an HTML image tag onto an iText image during PDF
 * rendering. apply reads each value from the tag's resolved CSS first and falls back to its plain
 * attributes. It then changes the same image and returns it, so the caller's instance carries the
 * result.
 */
package fr.cybero.cartoun.portlet.detailactivite.util.pdf;

import com.itextpdf.text.Image;
import com.itextpdf.text.html.HtmlUtilities;
import com.itextpdf.tool.xml.Tag;
import com.itextpdf.tool.xml.css.CSS;
import com.itextpdf.tool.xml.css.CssUtils;
import com.itextpdf.tool.xml.html.HTML;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Applies CSS properties of an HTML tag to an iText image.
 */
public class OsiviaImageCssApplier {

    /**
     * sets the CSS properties.
     *
     * @param img the image object (for iText)
     * @param deployedTag the tag of the image
     */
    public Image apply(Image img, Tag deployedTag) {

        // Resolved CSS wins over the HTML width and height attributes; an attribute is consulted
        // only when the style has no entry.
        Map<String, String> deployedStyles = deployedTag.getCSS();
        String width = deployedStyles.get(HTML.Attribute.WIDTH);
        if (width == null) {
            // tag.getAttributes() contient également les attibuts de tag.getCSS() !
            // on utilise donc tag.getAttributes() *après* tag.getCSS()
            width = deployedTag.getAttributes().get(HTML.Attribute.WIDTH);
        }

        String height = deployedStyles.get(HTML.Attribute.HEIGHT);
        if (height == null) {
            height = deployedTag.getAttributes().get(HTML.Attribute.HEIGHT);
        }

        String styleClass = deployedTag.getAttributes().get(HTML.Attribute.CLASS);

        // StringUtils.contains is false for a null class, so a tag without a class falls through
        // to the width test. Responsive or enlargeable images, and any image without a width, may
        // shrink to fit the line; an image with an explicit width keeps it even if it overflows.
        if (StringUtils.contains(styleClass, "img-responsive") || StringUtils.contains(styleClass, "enlargeable")) {
            img.setScaleToFitLineWhenOverflow(true);
        } else if (width == null) {
            img.setScaleToFitLineWhenOverflow(true);
        } else {
            img.setScaleToFitLineWhenOverflow(false);
        }

        img.setScaleToFitHeight(false);

        CssUtils utils = CssUtils.getInstance();
        float widthValue = utils.parsePxInCmMmPcToPt(width);
        float heightValue = utils.parsePxInCmMmPcToPt(height);
        // When only one dimension is given, the other keeps the intrinsic aspect ratio: a width of
        // 150pt on a 400 by 300 image gives a height of 300 * 150 / 400 = 112.5pt. With neither
        // dimension positive, the image keeps its own size.
        if (widthValue > 0 && heightValue > 0) {
            img.scaleAbsolute(widthValue, heightValue);
        } else if (widthValue > 0) {
           heightValue = img.getHeight() * widthValue / img.getWidth();
           img.scaleAbsolute(widthValue, heightValue);
        } else if (heightValue > 0) {
            widthValue = img.getWidth() * heightValue / img.getHeight();
            img.scaleAbsolute(widthValue, heightValue);
        }

        // Each side's border color and width are set independently and only when present; widths
        // go through unit parsing with 1.0 as the base for relative units.
        String color = deployedStyles.get(CSS.Property.BORDER_TOP_COLOR);
        if (color != null) {
            img.setBorderColorTop(HtmlUtilities.decodeColor(color));
        }
        String cssWidth = deployedStyles.get(CSS.Property.BORDER_TOP_WIDTH);
        if (cssWidth != null) {
            img.setBorderWidthTop(utils.parseValueToPt(cssWidth, 1.0f));
        }
        color = deployedStyles.get(CSS.Property.BORDER_RIGHT_COLOR);
        if (color != null) {
            img.setBorderColorRight(HtmlUtilities.decodeColor(color));
        }
        cssWidth = deployedStyles.get(CSS.Property.BORDER_RIGHT_WIDTH);
        if (cssWidth != null) {
            img.setBorderWidthRight(utils.parseValueToPt(cssWidth, 1.0f));
        }
        color = deployedStyles.get(CSS.Property.BORDER_BOTTOM_COLOR);
        if (color != null) {
            img.setBorderColorBottom(HtmlUtilities.decodeColor(color));
        }
        cssWidth = deployedStyles.get(CSS.Property.BORDER_BOTTOM_WIDTH);
        if (cssWidth != null) {
            img.setBorderWidthBottom(utils.parseValueToPt(cssWidth, 1.0f));
        }
        color = deployedStyles.get(CSS.Property.BORDER_LEFT_COLOR);
        if (color != null) {
            img.setBorderColorLeft(HtmlUtilities.decodeColor(color));
        }
        cssWidth = deployedStyles.get(CSS.Property.BORDER_LEFT_WIDTH);
        if (cssWidth != null) {
            img.setBorderWidthLeft(utils.parseValueToPt(cssWidth, 1.0f));
        }
        // The before and after entries are read as bare numbers with no unit parsing, unlike the
        // border widths.
        String before = deployedStyles.get("before");
        if (before != null) {
            img.setSpacingBefore(Float.parseFloat(before));
        }
        String after = deployedStyles.get("after");
        if (after != null) {
            img.setSpacingAfter(Float.parseFloat(after));
        }
        img.setWidthPercentage(0);

        return img;
    }
}
