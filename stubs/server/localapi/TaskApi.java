// Local stand-in for the vendor's conversion API: upload_task stores the upload and converts it in
// the background with PDFBox and POI in the plainest form (text and images carried over, no layout
// fidelity); task_status reports the user's tasks; results are served under /doctool_static.
package localapi;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.PictureShape;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.sl.usermodel.TextShape;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.Units;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class TaskApi {
    /** Makes the result file of one task from its upload and the request's fields. */
    public interface Converter {
        void convert(ApiServer.Request request, File upload, File result) throws Exception;
    }

    /** What one ability makes: the result's extension, the product lifting its size limit, the converter. */
    public static class Ability {
        final String extension;
        final int productTypeNo;
        final Converter converter;

        public Ability(String extension, int productTypeNo, Converter converter) {
            this.extension = extension;
            this.productTypeNo = productTypeNo;
            this.converter = converter;
        }
    }

    /** Ability name → how it converts; another area adds its own (e.g. OCR_COMMON_TEXT). */
    public static final Map<String, Ability> ABILITIES = new ConcurrentHashMap<>();

    /**
     * A task as upload_task and task_status report it; the owner is not sent. targetPath is set at
     * once, as the client keeps the one the upload answered; it is served once CONVERTED.
     */
    static class Task {
        long id;
        String ability;
        volatile String status = "NEW_TASK";
        String targetPath;
        long createTime;
        long fileSize;
        String convertedSavedFileName;
        transient String username;
    }

    static final Map<Long, Task> TASKS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final int DOC_CONVERT_VIP = 2;

    static void register(Map<String, ApiServer.Handler> routes) {
        for (String ability : new String[]{"WORD_TO_PDF", "EXCEL_TO_PDF", "PPT_TO_PDF"}) {
            doc(ability, "pdf", (r, in, out) -> officeToPdf(in, out));
        }
        for (String ability : new String[]{"WORD_TO_IMAGE", "EXCEL_TO_IMAGE", "PPT_TO_IMAGE"}) {
            doc(ability, "zip", (r, in, out) -> {
                File pdf = File.createTempFile("pages", ".pdf", out.getParentFile());
                officeToPdf(in, pdf);
                pdfToImages(pdf, out);
                pdf.delete();
            });
        }
        doc("PDF_TO_WORD", "docx", (r, in, out) -> pdfToWord(in, out));
        doc("PDF_TO_EXCEL", "xlsx", (r, in, out) -> pdfToExcel(in, out));
        doc("PDF_TO_PPT", "pptx", (r, in, out) -> pdfToPpt(in, out));
        doc("PDF_TO_IMAGE", "zip", (r, in, out) -> pdfToImages(in, out));
        doc("PDF_TO_TIFF", "tiff", (r, in, out) -> pdfToTiff(in, out));
        doc("IMAGE_TO_PDF", "pdf", (r, in, out) -> imagesToPdf(in, r.get("zipItemOrder"), out));
        doc("PDF_ADD_WATER", "pdf", (r, in, out) -> addWatermark(in, r, out));
        routes.put("upload_task", TaskApi::upload);
        routes.put("task_status", r -> {
            String username = AccountApi.user(r);
            List<Task> tasks = new ArrayList<>();
            for (String id : String.valueOf(r.get("taskIds")).split(",")) {
                Task task = id.trim().matches("\\d+") ? TASKS.get(Long.parseLong(id.trim())) : null;
                if (task != null && task.username.equals(username)) {
                    tasks.add(task);
                }
            }
            return tasks;
        });
    }

    private static void doc(String ability, String extension, Converter converter) {
        ABILITIES.put(ability, new Ability(extension, DOC_CONVERT_VIP, converter));
    }

    /**
     * Creates the task and queues its conversion. A file above the no-VIP size limit needs a valid
     * product of the ability's type, else code "100".
     */
    private static Object upload(ApiServer.Request r) throws Exception {
        String username = AccountApi.user(r);
        File upload = r.files.get("file");
        Ability ability = ABILITIES.get(String.valueOf(r.get("ability")));
        if (upload == null || ability == null) {
            throw new ApiServer.Fail("1", "不支持的转换类型");
        }
        int limit = ApiServer.dataFile("server.json").get("noVipMaxFileSize").getAsInt();
        if (upload.length() > limit * 1024L * 1024L && !isMember(username, ability.productTypeNo)) {
            throw new ApiServer.Fail("100", "非会员只能转换" + limit + "MB以内的文件");
        }
        Task task = new Task();
        task.id = IDS.incrementAndGet();
        task.username = username;
        task.ability = r.get("ability");
        task.createTime = System.currentTimeMillis();
        task.fileSize = upload.length();
        String name = upload.getName();
        task.convertedSavedFileName = (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name)
                + "." + ability.extension;
        task.targetPath = task.id + "/" + task.convertedSavedFileName;
        TASKS.put(task.id, task);
        WORKER.execute(() -> {
            task.status = "RUNNING";
            File result = new File(ApiServer.dataDir("static"), task.targetPath);
            try {
                result.getParentFile().mkdirs();
                ability.converter.convert(r, upload, result);
                task.status = "CONVERTED";
            } catch (Throwable e) {
                System.err.println("localapi: task " + task.id + " failed: " + e);
                task.status = "CONVERT_FAILED";
            }
        });
        return task;
    }

    static boolean isMember(String username, int productTypeNo) {
        for (Map<String, Object> product : PayApi.userProducts(username)) {
            Object type = product.get("productTypeNo");
            if (type instanceof Number && ((Number) type).intValue() == productTypeNo && Boolean.TRUE.equals(product.get("valid"))) {
                return true;
            }
        }
        return false;
    }

    // ---- fonts and text -------------------------------------------------------------------------

    /** Latin and CJK faces (from Robolectric's runtime jar on the classpath), else Helvetica. */
    static PDFont[] fonts(PDDocument doc) throws IOException {
        List<PDFont> fonts = new ArrayList<>();
        for (String name : new String[]{"/fonts/DroidSans.ttf", "/fonts/DroidSansFallback.ttf"}) {
            try (InputStream in = TaskApi.class.getResourceAsStream(name)) {
                if (in != null) {
                    fonts.add(PDType0Font.load(doc, in));
                }
            }
        }
        if (fonts.isEmpty()) {
            fonts.add(new PDType1Font(Standard14Fonts.FontName.HELVETICA));
        }
        return fonts.toArray(new PDFont[0]);
    }

    /** The first font that has the character; null when none has it. */
    static PDFont fontOf(PDFont[] fonts, String ch) {
        for (PDFont font : fonts) {
            try {
                font.encode(ch);
                return font;
            } catch (Exception e) {
                // not in this font
            }
        }
        return null;
    }

    static float width(PDFont[] fonts, float size, String text) throws IOException {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            PDFont font = fontOf(fonts, text.substring(i, i + 1));
            width += font == null ? size / 3 : font.getStringWidth(text.substring(i, i + 1)) / 1000 * size;
        }
        return width;
    }

    /** One line of text at the given text matrix, each character in the first font that has it. */
    static void show(PDPageContentStream cs, PDFont[] fonts, float size, Matrix at, String text) throws IOException {
        cs.beginText();
        cs.setTextMatrix(at);
        PDFont current = null;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            String ch = i < text.length() ? text.substring(i, i + 1) : null;
            PDFont font = ch == null ? null : fontOf(fonts, ch);
            if (ch != null && font == null) {
                ch = " ";
                font = fontOf(fonts, ch);
            }
            if (font != current || ch == null) {
                if (run.length() > 0) {
                    cs.setFont(current, size);
                    cs.showText(run.toString());
                }
                run.setLength(0);
                current = font;
            }
            if (ch != null) {
                run.append(ch);
            }
        }
        cs.endText();
    }

    /** Writes lines of text and images down A4 pages, starting a new page when one is full. */
    static class PdfFlow implements AutoCloseable {
        static final float MARGIN = 50, SIZE = 12, LEAD = 16;
        final PDDocument doc = new PDDocument();
        final PDRectangle box = PDRectangle.A4;
        final PDFont[] fonts;
        PDPageContentStream cs;
        float y;

        PdfFlow() throws IOException {
            fonts = fonts(doc);
        }

        void newPage() throws IOException {
            if (cs != null) {
                cs.close();
            }
            PDPage page = new PDPage(box);
            doc.addPage(page);
            cs = new PDPageContentStream(doc, page);
            y = box.getHeight() - MARGIN;
        }

        void text(String text) throws IOException {
            float max = box.getWidth() - 2 * MARGIN;
            for (String paragraph : text.split("\r\n|\r|\n|\u000b", -1)) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < paragraph.length(); i++) {
                    line.append(paragraph.charAt(i));
                    if (width(fonts, SIZE, line.toString()) > max) {
                        int space = line.lastIndexOf(" ");
                        int cut = space > 0 ? space : line.length() - 1;
                        line(line.substring(0, cut));
                        line.delete(0, space > 0 ? cut + 1 : cut);
                    }
                }
                line(line.toString());
            }
        }

        private void line(String line) throws IOException {
            if (cs == null || y - LEAD < MARGIN) {
                newPage();
            }
            y -= LEAD;
            show(cs, fonts, SIZE, Matrix.getTranslateInstance(MARGIN, y), line);
        }

        /** An image scaled down to fit the page; formats PDFBox can't read (e.g. EMF) are left out. */
        void image(byte[] bytes) throws IOException {
            PDImageXObject image;
            try {
                image = PDImageXObject.createFromByteArray(doc, bytes, "image");
            } catch (Exception e) {
                return;
            }
            float scale = Math.min(1, Math.min((box.getWidth() - 2 * MARGIN) / image.getWidth(),
                    (box.getHeight() - 2 * MARGIN) / image.getHeight()));
            float width = image.getWidth() * scale;
            float height = image.getHeight() * scale;
            if (cs == null || y - height < MARGIN) {
                newPage();
            }
            y -= height;
            cs.drawImage(image, MARGIN, y, width, height);
        }

        void save(File out) throws IOException {
            if (cs == null) {
                newPage();
            }
            cs.close();
            doc.save(out);
        }

        @Override
        public void close() throws IOException {
            doc.close();
        }
    }

    // ---- Office → PDF ---------------------------------------------------------------------------

    static void officeToPdf(File in, File out) throws Exception {
        try (PdfFlow pdf = new PdfFlow()) {
            for (Object item : officeContent(in)) {
                if (item == null) {
                    pdf.newPage();
                } else if (item instanceof String) {
                    pdf.text((String) item);
                } else {
                    pdf.image((byte[]) item);
                }
            }
            pdf.save(out);
        }
    }

    /**
     * The document in reading order: texts (String), pictures (byte[]) and, between slides or
     * sheets, null for a new page.
     */
    static List<Object> officeContent(File file) throws Exception {
        List<Object> items = new ArrayList<>();
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".docx")) {
            try (XWPFDocument doc = new XWPFDocument(new FileInputStream(file))) {
                for (IBodyElement element : doc.getBodyElements()) {
                    if (element instanceof XWPFParagraph) {
                        items.add(((XWPFParagraph) element).getText());
                        for (XWPFRun run : ((XWPFParagraph) element).getRuns()) {
                            for (XWPFPicture picture : run.getEmbeddedPictures()) {
                                items.add(picture.getPictureData().getData());
                            }
                        }
                    } else if (element instanceof XWPFTable) {
                        for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                            items.add(row.getTableCells().stream().map(XWPFTableCell::getText).collect(Collectors.joining("  ")));
                        }
                    }
                }
            }
        } else if (name.endsWith(".doc")) {
            try (HWPFDocument doc = new HWPFDocument(new FileInputStream(file))) {
                for (String paragraph : doc.getRange().text().split("\r")) {
                    items.add(paragraph);
                }
                for (Picture picture : doc.getPicturesTable().getAllPictures()) {
                    items.add(picture.getContent());
                }
            }
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            try (Workbook book = WorkbookFactory.create(file, null, true)) {
                DataFormatter formatter = new DataFormatter();
                for (Sheet sheet : book) {
                    if (!items.isEmpty()) {
                        items.add(null);
                    }
                    items.add(sheet.getSheetName());
                    for (Row row : sheet) {
                        List<String> cells = new ArrayList<>();
                        for (Cell cell : row) {
                            cells.add(formatter.formatCellValue(cell));
                        }
                        items.add(String.join("  ", cells));
                    }
                }
                for (org.apache.poi.ss.usermodel.PictureData picture : book.getAllPictures()) {
                    items.add(picture.getData());
                }
            }
        } else {
            try (SlideShow<?, ?> show = SlideShowFactory.create(file, null, true)) {
                for (Slide<?, ?> slide : show.getSlides()) {
                    if (!items.isEmpty()) {
                        items.add(null);
                    }
                    for (Object shape : slide.getShapes()) {
                        if (shape instanceof TextShape) {
                            items.add(((TextShape<?, ?>) shape).getText());
                        } else if (shape instanceof PictureShape) {
                            items.add(((PictureShape<?, ?>) shape).getPictureData().getData());
                        }
                    }
                }
            }
        }
        return items;
    }

    // ---- PDF → other ----------------------------------------------------------------------------

    /** One PDF page: its text and its images as PNG. */
    static class Page {
        String text;
        final List<byte[]> images = new ArrayList<>();
    }

    static List<Page> pdfPages(File file) throws IOException {
        List<Page> pages = new ArrayList<>();
        try (PDDocument doc = Loader.loadPDF(file)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                Page page = new Page();
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                page.text = stripper.getText(doc).trim();
                PDResources resources = doc.getPage(i - 1).getResources();
                if (resources != null) {
                    for (COSName name : resources.getXObjectNames()) {
                        PDXObject object = resources.getXObject(name);
                        if (object instanceof PDImageXObject) {
                            page.images.add(png(((PDImageXObject) object).getImage()));
                        }
                    }
                }
                pages.add(page);
            }
        }
        return pages;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void pdfToWord(File in, File out) throws Exception {
        List<Page> pages = pdfPages(in);
        try (XWPFDocument doc = new XWPFDocument(); OutputStream os = new FileOutputStream(out)) {
            for (int p = 0; p < pages.size(); p++) {
                for (String line : pages.get(p).text.split("\r?\n")) {
                    doc.createParagraph().createRun().setText(line);
                }
                for (byte[] image : pages.get(p).images) {
                    BufferedImage size = ImageIO.read(new ByteArrayInputStream(image));
                    double scale = Math.min(1, 450.0 / size.getWidth());
                    doc.createParagraph().createRun().addPicture(new ByteArrayInputStream(image), Document.PICTURE_TYPE_PNG,
                            "image.png", Units.toEMU(size.getWidth() * scale), Units.toEMU(size.getHeight() * scale));
                }
                if (p < pages.size() - 1) {
                    doc.createParagraph().createRun().addBreak(BreakType.PAGE);
                }
            }
            doc.write(os);
        }
    }

    static void pdfToExcel(File in, File out) throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream os = new FileOutputStream(out)) {
            for (Page page : pdfPages(in)) {
                XSSFSheet sheet = book.createSheet("第" + (book.getNumberOfSheets() + 1) + "页");
                int row = 0;
                for (String line : page.text.split("\r?\n")) {
                    sheet.createRow(row++).createCell(0).setCellValue(line);
                }
                for (byte[] image : page.images) {
                    XSSFClientAnchor anchor = book.getCreationHelper().createClientAnchor();
                    anchor.setRow1(row);
                    XSSFPicture picture = sheet.createDrawingPatriarch().createPicture(anchor, book.addPicture(image, Workbook.PICTURE_TYPE_PNG));
                    picture.resize();
                    row = picture.getClientAnchor().getRow2() + 1;
                }
            }
            book.write(os);
        }
    }

    static void pdfToPpt(File in, File out) throws Exception {
        try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = new FileOutputStream(out)) {
            for (Page page : pdfPages(in)) {
                XSLFSlide slide = show.createSlide();
                XSLFTextBox box = slide.createTextBox();
                box.setAnchor(new Rectangle2D.Double(30, 20, 660, 250));
                box.setText(page.text);
                double x = 30;
                for (byte[] image : page.images) {
                    BufferedImage size = ImageIO.read(new ByteArrayInputStream(image));
                    double scale = Math.min(1, 240.0 / size.getHeight());
                    slide.createPicture(show.addPicture(image, PictureData.PictureType.PNG))
                            .setAnchor(new Rectangle2D.Double(x, 280, size.getWidth() * scale, size.getHeight() * scale));
                    x += size.getWidth() * scale + 10;
                }
            }
            show.write(os);
        }
    }

    /** Page images named 1.png, 2.png … in one zip. */
    static void pdfToImages(File in, File out) throws IOException {
        try (PDDocument doc = Loader.loadPDF(in); ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            PDFRenderer renderer = new PDFRenderer(doc);
            for (int i = 0; i < doc.getNumberOfPages(); i++) {
                zip.putNextEntry(new ZipEntry((i + 1) + ".png"));
                zip.write(png(renderer.renderImageWithDPI(i, 96, ImageType.RGB)));
                zip.closeEntry();
            }
        }
    }

    /** One Deflate-compressed TIFF page per PDF page. */
    static void pdfToTiff(File in, File out) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("Deflate");
        try (PDDocument doc = Loader.loadPDF(in); ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            PDFRenderer renderer = new PDFRenderer(doc);
            for (int i = 0; i < doc.getNumberOfPages(); i++) {
                writer.writeToSequence(new IIOImage(renderer.renderImageWithDPI(i, 96, ImageType.RGB), null, null), param);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    // ---- images → PDF, watermark ----------------------------------------------------------------

    /** One page per image of the zip, sized to the image, in zipItemOrder order (else zip order). */
    static void imagesToPdf(File zip, String order, File out) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (Map.Entry<String, byte[]> entry : unzip(zip, order).entrySet()) {
                PDImageXObject image = PDImageXObject.createFromByteArray(doc, entry.getValue(), entry.getKey());
                PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(image, 0, 0);
                }
            }
            doc.save(out);
        }
    }

    /** The zip's files by name, in zipItemOrder order (a JSON array of names) when given, else zip order. */
    static Map<String, byte[]> unzip(File zip, String order) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    entries.put(new File(entry.getName()).getName(), in.readAllBytes());
                }
            }
        }
        if (order == null) {
            return entries;
        }
        Map<String, byte[]> ordered = new LinkedHashMap<>();
        for (String name : ApiServer.GSON.fromJson(order, String[].class)) {
            ordered.put(name, entries.get(name));
        }
        return ordered;
    }

    /**
     * Stamps the content (one line per line break) on every page with the request's colour, size,
     * opacity and rotation: once at the alignment's spot, or tiled with the spacings for FULL_PAGE.
     */
    static void addWatermark(File in, ApiServer.Request r, File out) throws IOException {
        float size = Float.parseFloat(r.get("textSize"));
        float margin = Float.parseFloat(r.get("margin"));
        String[] lines = String.valueOf(r.get("content")).split("\r?\n");
        try (PDDocument doc = Loader.loadPDF(in)) {
            PDFont[] fonts = fonts(doc);
            PDExtendedGraphicsState state = new PDExtendedGraphicsState();
            state.setNonStrokingAlphaConstant(Float.parseFloat(r.get("opacity")));
            float lead = size * 1.2f;
            float width = 0;
            for (String line : lines) {
                width = Math.max(width, width(fonts, size, line));
            }
            float height = lead * lines.length;
            for (PDPage page : doc.getPages()) {
                PDRectangle box = page.getCropBox();
                float left = box.getLowerLeftX() + margin;
                float right = box.getUpperRightX() - margin - width;
                float top = box.getUpperRightY() - margin - size;
                float bottom = box.getLowerLeftY() + margin + height - size;
                List<float[]> spots = new ArrayList<>();
                switch (r.get("alignment")) {
                    case "TOP_LEFT": spots.add(new float[]{left, top}); break;
                    case "TOP_RIGHT": spots.add(new float[]{right, top}); break;
                    case "BOTTOM_LEFT": spots.add(new float[]{left, bottom}); break;
                    case "BOTTOM_RIGHT": spots.add(new float[]{right, bottom}); break;
                    case "CENTER":
                        spots.add(new float[]{box.getLowerLeftX() + (box.getWidth() - width) / 2,
                                box.getLowerLeftY() + (box.getHeight() + height) / 2 - size});
                        break;
                    default:
                        float stepX = Math.max(1, width + Float.parseFloat(r.get("horizontalSpace")));
                        float stepY = Math.max(1, height + Float.parseFloat(r.get("verticalSpace")));
                        for (float y = top; y > box.getLowerLeftY(); y -= stepY) {
                            for (float x = left; x < box.getUpperRightX(); x += stepX) {
                                spots.add(new float[]{x, y});
                            }
                        }
                }
                try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    cs.setGraphicsStateParameters(state);
                    cs.setNonStrokingColor(new Color(Integer.parseInt(r.get("fontColorR")),
                            Integer.parseInt(r.get("fontColorG")), Integer.parseInt(r.get("fontColorB"))));
                    for (float[] spot : spots) {
                        for (int i = 0; i < lines.length; i++) {
                            Matrix at = Matrix.getRotateInstance(Math.toRadians(Float.parseFloat(r.get("rotate"))), spot[0], spot[1]);
                            at.translate(0, -i * lead);
                            show(cs, fonts, size, at, lines[i]);
                        }
                    }
                }
            }
            doc.save(out);
        }
    }
}
