/*
 * Converts rich HTML text from Nuxeo documents into iText content for PDF export. sanitizeHTML
 * strips embedded objects and closes void tags so the strict XML parser can read the markup.
 * parseStringHTMLToElements runs that markup through a CSS-resolving HTML pipeline whose images
 * come from a Nuxeo-backed provider. getImage turns an image URL's query parameters into a binary
 * fetched through the given NuxeoController. The class holds only precompiled patterns and cannot
 * be instantiated.
 */
package fr.cybero.cartoun.portlet.detailactivite.util.pdf;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.tool.xml.ElementList;
import com.itextpdf.tool.xml.Pipeline;
import com.itextpdf.tool.xml.XMLWorker;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.itextpdf.tool.xml.html.TagProcessorFactory;
import com.itextpdf.tool.xml.html.Tags;
import com.itextpdf.tool.xml.parser.XMLParser;
import com.itextpdf.tool.xml.pipeline.css.CSSResolver;
import com.itextpdf.tool.xml.pipeline.css.CssResolverPipeline;
import com.itextpdf.tool.xml.pipeline.end.ElementHandlerPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;

import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.ResourceUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.osivia.portal.core.cms.BinaryDescription;
import org.osivia.portal.core.cms.CMSBinaryContent;

/**
 * Set of tools to create PDF.
 *
 */
public class PDFUtil {

  /**
   * The greedy match runs from the first opening object tag to the last closing one on the same
   * line, so "<object></object>text<object></object>" is removed whole, text included; the dot
   * does not cross line breaks.
   */
  private static final Pattern cleanHTMLTags = Pattern
      .compile("<(OBJECT|object).+\\/(OBJECT|object)>");
  /**
   * Void tags are rewritten with an explicit closing tag because XMLParser needs well-formed
   * markup, e.g. "<br>" or "<br/>" becomes "<br></br>".
   */
  private static final Pattern imgTagToXhtml = Pattern.compile("(<(img|IMG)[^>]+?)\\/?(>)");
  /**
   * Only bare br and hr tags with at most one space match; a tag with attributes such as "<br
   * class=x>" is left as is.
   */
  private static final Pattern brTagToXhtml = Pattern.compile("(<(br|BR)\\s?)\\/?>");
  private static final Pattern hrTagToXhtml = Pattern.compile("(<(hr|HR)\\s?)\\/?>");

  /**
   * Each parameter pattern requires a trailing ampersand, so a parameter at the very end of the
   * URL is not found and stays null.
   */
  private static final Pattern PATTERN_TYPE = Pattern.compile("type=([^&]+)&");
  private static final Pattern PATTERN_PATH = Pattern.compile("path=([^&]+)&");
  private static final Pattern PATTERN_INDEX = Pattern.compile("index=([^&]+)&");
  private static final Pattern PATTERN_CONTENT = Pattern.compile("content=([^&]+)&");
  private static final Pattern PATTERN_FIELDNAME = Pattern.compile("fieldName=([^&]+)&");


  private PDFUtil() {
    super();
  }


  /**
   * Parses an HTML string into iText elements, resolving images through Nuxeo.
   */
  public static ElementList parseStringHTMLToElements(String stringToParse, NuxeoController nuxeoController) throws IOException {

    // Instantiate the parser
    StringReader stringReader = new StringReader(stringToParse);
    // Filled by the end of the pipeline as the parser emits elements; it is the method's only
    // output.
    ElementList elementList = new ElementList();

    // HTML
    HtmlPipelineContext htmlContext = new HtmlPipelineContext(new OsiviaCssapplier());

    // Tag definition
    TagProcessorFactory htmlTagProcessorFactory = Tags.getHtmlTagProcessorFactory();
    htmlContext.setTagFactory(htmlTagProcessorFactory);

    // Pipeline
    htmlContext.setAcceptUnknown(true);
    htmlContext.setImageProvider(new NuxeoImageProvider(nuxeoController));
    CSSResolver cssResolver = XMLWorkerHelper.getInstance().getDefaultCssResolver(true);
    // Data flows through CSS resolution, then HTML tag processing with the custom CSS applier, and
    // finally into elementList. The default resolver is created with the default stylesheet, and
    // unknown tags are accepted rather than rejected.
    Pipeline<?> pipeline = new CssResolverPipeline(cssResolver, new HtmlPipeline(htmlContext, new ElementHandlerPipeline(elementList, null)));

    // XML Worker
    XMLWorker worker = new XMLWorker(pipeline, true);
    XMLParser parser = new XMLParser(worker);
    parser.parse(stringReader);

    return elementList;
  }

  /**
   * Returns a new blank cell with all borders removed.
   */
  public static PdfPCell emptyCell() {
    PdfPCell cell = new PdfPCell();
    cell.setBorder(Rectangle.NO_BORDER);
    return cell;
  }


  public static String sanitizeHTML(String htmlToSanitize)
  {
    String sanitizedHTML = cleanHTMLTags.matcher(htmlToSanitize).replaceAll("");

    // Close void tags so that the content is valid XHTML
    sanitizedHTML = patternReplacer(imgTagToXhtml, "$1></img>", sanitizedHTML);
    sanitizedHTML = patternReplacer(brTagToXhtml, "$1></br>", sanitizedHTML);
    sanitizedHTML = patternReplacer(hrTagToXhtml, "$1></hr>", sanitizedHTML);

    return sanitizedHTML;
  }

  /**
   * Has the same effect as Matcher.replaceAll, with $1 in the replacement copying the first group:
   * "<img src=x/>" becomes "<img src=x></img>".
   */
  private static String patternReplacer(Pattern pattern, String replacement, String stringToClean)
  {
    Matcher matcher = pattern.matcher(stringToClean);
    StringBuffer linkReplacementStack = new StringBuffer();
    while (matcher.find()) {
      matcher.appendReplacement(linkReplacementStack, replacement);
    }
    matcher.appendTail(linkReplacementStack);
    return linkReplacementStack.toString();
  }


  public static byte[] getImage(String src, NuxeoController nuxeoController) {
      byte[] byteArray = null;
      InputStream imageStream = null;
      try {
          // For a src containing "type=PICTURE&path=%2Fdoc&content=Original&", type is PICTURE,
          // path decodes to "/doc" and content is Original.
          Matcher matcher = PATTERN_TYPE.matcher(src);
          String type = null;
          if (matcher.find()) {
              type = matcher.group(1);
          }

          matcher = PATTERN_PATH.matcher(src);
          String path = null;
          if (matcher.find()) {
              path = matcher.group(1);
              path = URLDecoder.decode(path, "UTF-8");
          }

          CMSBinaryContent attachedPicture = null;
          // A missing or unknown type makes valueOf throw, and a type matching no branch leaves
          // attachedPicture null; both end in the catch, so the method returns null.
          if (BinaryDescription.Type.ATTACHED_PICTURE.equals(BinaryDescription.Type.valueOf(type))) {
              matcher = PATTERN_INDEX.matcher(src);
              String index = null;
              if (matcher.find()) {
                  index = matcher.group(1);
              }
              attachedPicture = nuxeoController.fetchAttachedPicture(path, index);
          } else if (BinaryDescription.Type.PICTURE.equals(BinaryDescription.Type.valueOf(type))) {
              matcher = PATTERN_CONTENT.matcher(src);
              String content = null;
              if (matcher.find()) {
                  content = matcher.group(1);
              }
              attachedPicture = nuxeoController.fetchPicture(path, content);
          } else if (BinaryDescription.Type.FILE.equals(BinaryDescription.Type.valueOf(type))) {
              matcher = PATTERN_FIELDNAME.matcher(src);
              String fieldName = null;
              if (matcher.find()) {
                  fieldName = matcher.group(1);
              }

              // The streaming flag is set on the caller's controller and is not reset afterwards.
              nuxeoController.setStreamingSupport(true);
              attachedPicture = nuxeoController.fetchFileContent(path, fieldName);
          } else if (BinaryDescription.Type.BLOB.equals(BinaryDescription.Type.valueOf(type))) {
              matcher = PATTERN_INDEX.matcher(src);
              String index = null;
              if (matcher.find()) {
                  index = matcher.group(1);
              }
              attachedPicture = ResourceUtil.getBlobHolderContent(nuxeoController, path, index);
          }

          // Content may arrive as a stream or only as a file; either way it is read fully into
          // memory.
          if (attachedPicture.getStream() != null) {
              imageStream = attachedPicture.getStream();
          } else {
              imageStream = new FileInputStream(attachedPicture.getFile());
          }

          byteArray = IOUtils.toByteArray(imageStream);

      } catch (IOException e) {
          return byteArray;
      } catch (Exception e) {
          return byteArray;
      } finally {
          // Runs on every path, closing whichever stream was opened; closeQuietly ignores null.
          IOUtils.closeQuietly(imageStream);
      }
      return byteArray;
  }


}
