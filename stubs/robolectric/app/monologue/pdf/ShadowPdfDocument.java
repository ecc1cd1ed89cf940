package app.monologue.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for android.graphics.pdf.PdfDocument, whose native side does not run under Robolectric
 * (startPage throws "document is closed!"): a page's canvas draws into a bitmap at twice the page's
 * point size, and each finished page becomes a page of an Apache PDFBox document at the page's
 * point size, the bitmap drawn over it. Registered in robolectric.properties for the tests and the
 * example host.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  private static final int SCALE = 2;
  private final PDDocument pdf = new PDDocument();
  private Bitmap bitmap;

  /** Skips the native document and its close guard. */
  @Implementation
  protected void __constructor__() {}

  @Implementation
  protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
    bitmap = Bitmap.createBitmap(info.getPageWidth() * SCALE, info.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.scale(SCALE, SCALE);
    return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
        ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
  }

  @Implementation
  protected void finishPage(PdfDocument.Page page) throws IOException {
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, w, h, pixels, 0, w);
    PDPage out = new PDPage(new PDRectangle(page.getInfo().getPageWidth(), page.getInfo().getPageHeight()));
    pdf.addPage(out);
    try (PDPageContentStream content = new PDPageContentStream(pdf, out)) {
      content.drawImage(LosslessFactory.createFromImage(pdf, image), 0, 0, w / SCALE, h / SCALE);
    }
  }

  @Implementation
  protected void writeTo(OutputStream out) throws IOException {
    pdf.save(out);
  }

  @Implementation
  protected void close() throws IOException {
    pdf.close();
  }
}
