// Local stand-in for the vendor's text services: OCR_COMMON_TEXT tasks (Debian's tesseract-ocr),
// translate, export_word and export_pdf, and for the outside translation service the app's GT class
// posts to (system property "gt.url"). No served package translates, so a "translation" here is
// computed from the text itself: the text tagged with its target language, e.g. "[en] 你好".
// Exports are real .docx (POI) and .pdf (PDFBox) files.
package localapi;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.util.Matrix;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TextApi {
    /** The client's page marker between page texts. */
    static final String PAGE_BREAKER = "==123_PAGE_BREAKER_PAGE_BREAKER_123==\n";
    private static final float FONT_SIZE = 12, MARGIN = 50;
    private static final int OCR_COMMON = 1;

    static void register(Map<String, ApiServer.Handler> routes) {
        TaskApi.ABILITIES.put("OCR_COMMON_TEXT", new TaskApi.Ability("txt", OCR_COMMON,
                (r, in, out) -> ocr(in, r.get("zipItemOrder"), out)));
        routes.put("translate", r -> {
            if (!TaskApi.isMember(AccountApi.user(r), OCR_COMMON)) {
                throw new ApiServer.Fail("100", "翻译为文字识别会员功能,请先购买会员");
            }
            if (r.get("sourceLanguage").equals(r.get("targetLanguage"))) {
                throw new ApiServer.Fail("101", "源语言和目标语言相同,请重新选择");
            }
            List<String> pages = ApiServer.GSON.fromJson(r.get("content"), new TypeToken<List<String>>() {
            }.getType());
            List<String> out = new ArrayList<>();
            for (String page : pages) {
                out.add(translate(page, r.get("targetLanguage")));
            }
            return out;
        });
        routes.put("export_word", r -> {
            AccountApi.user(r);
            return export(r.get("content"), ".docx");
        });
        routes.put("export_pdf", r -> {
            AccountApi.user(r);
            return export(r.get("content"), ".pdf");
        });
    }

    /** The stand-in translation: an empty text stays empty, any other is tagged "[target] ". */
    static String translate(String text, String target) {
        return text.isEmpty() ? text : "[" + target + "] " + text;
    }

    /** The outside translation service GT calls: form q, sl, tl; the translation as the plain body. */
    static void gt(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        ApiServer.parseForm(new String(ApiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
        byte[] body = translate(form.getOrDefault("q", ""), form.get("tl")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Writes the pages to a new file under static/export and answers its download path. */
    private static String export(String content, String extension) throws Exception {
        String[] pages = content.split(Pattern.quote(PAGE_BREAKER), -1);
        String path = "export/" + UUID.randomUUID() + extension;
        File file = new File(ApiServer.dataDir("static"), path);
        file.getParentFile().mkdirs();
        if (extension.equals(".docx")) {
            writeDocx(pages, file);
        } else {
            writePdf(pages, file);
        }
        return path;
    }

    /** One paragraph per line; each page after the first starts on a new page. */
    private static void writeDocx(String[] pages, File file) throws IOException {
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < pages.length; i++) {
                String[] lines = pages[i].split("\r?\n", -1);
                for (int j = 0; j < lines.length; j++) {
                    XWPFParagraph paragraph = doc.createParagraph();
                    paragraph.setPageBreak(i > 0 && j == 0);
                    paragraph.createRun().setText(lines[j]);
                }
            }
            doc.write(out);
        }
    }

    /** A4 pages of plain lines, wrapped at the margin; each text page starts a new PDF page. */
    private static void writePdf(String[] pages, File file) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDFont[] fonts = TaskApi.fonts(doc);
            float top = PDRectangle.A4.getHeight() - MARGIN, width = PDRectangle.A4.getWidth() - 2 * MARGIN;
            float leading = FONT_SIZE * 1.5f;
            int perPage = (int) ((top - MARGIN) / leading);
            for (String page : pages) {
                List<String> lines = new ArrayList<>();
                for (String line : page.split("\r?\n", -1)) {
                    int start = 0;
                    for (int end = 1; end <= line.length(); end++) {
                        if (TaskApi.width(fonts, FONT_SIZE, line.substring(start, end)) > width) {
                            lines.add(line.substring(start, end - 1));
                            start = end - 1;
                        }
                    }
                    lines.add(line.substring(start));
                }
                for (int from = 0; from < lines.size(); from += perPage) {
                    PDPage pdfPage = new PDPage(PDRectangle.A4);
                    doc.addPage(pdfPage);
                    try (PDPageContentStream cs = new PDPageContentStream(doc, pdfPage)) {
                        for (int i = from; i < Math.min(lines.size(), from + perPage); i++) {
                            TaskApi.show(cs, fonts, FONT_SIZE, Matrix.getTranslateInstance(MARGIN, top - (i - from + 1) * leading), lines.get(i));
                        }
                    }
                }
            }
            doc.save(file);
        }
    }

    /**
     * Reads each image of the zip with tesseract (Chinese and English), in zipItemOrder order (else
     * zip order), into one text: the page texts joined by the client's page marker.
     */
    static void ocr(File zip, String order, File out) throws Exception {
        File dir = Files.createTempDirectory(out.getParentFile().toPath(), "ocr").toFile();
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    names.add(new File(entry.getName()).getName());
                    Files.copy(in, new File(dir, names.get(names.size() - 1)).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (order != null) {
            names = Arrays.asList(ApiServer.GSON.fromJson(order, String[].class));
        }
        List<String> pages = new ArrayList<>();
        for (String name : names) {
            Process tesseract = new ProcessBuilder("tesseract", new File(dir, name).getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(ApiServer.readAll(tesseract.getInputStream()), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) {
                throw new IOException("tesseract cannot read " + name);
            }
            pages.add(text.replace("\f", "").trim());
        }
        Files.write(out.toPath(), String.join(PAGE_BREAKER, pages).getBytes(StandardCharsets.UTF_8));
    }
}
