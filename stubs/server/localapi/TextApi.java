// Local stand-in for the vendor's text services: OCR_COMMON_TEXT tasks (Debian's tesseract-ocr),
// translate, export_word and export_pdf, and for the outside translation service the app's GT class
// posts to (system property "gt.url"). No served package translates, so a "translation" here is
// computed from the text itself: the text tagged with its target language, e.g. "[en] 你好".
// Exports are real .docx (POI) and .pdf (PDFBox) files.
package localapi;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class TextApi {
    /** The client's page marker between page texts. */
    static final String PAGE_BREAKER = "==123_PAGE_BREAKER_PAGE_BREAKER_123==\n";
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

    /** Each text page starts a new page of TaskApi's PdfFlow. */
    private static void writePdf(String[] pages, File file) throws IOException {
        try (TaskApi.PdfFlow pdf = new TaskApi.PdfFlow()) {
            for (String page : pages) {
                pdf.newPage();
                pdf.text(page);
            }
            pdf.save(file);
        }
    }

    /**
     * Reads each image of the zip with tesseract (Chinese and English), in zipItemOrder order (else
     * zip order), into one text: the page texts joined by the client's page marker.
     */
    static void ocr(File zip, String order, File out) throws Exception {
        File dir = Files.createTempDirectory(out.getParentFile().toPath(), "ocr").toFile();
        List<String> pages = new ArrayList<>();
        for (Map.Entry<String, byte[]> image : TaskApi.unzip(zip, order).entrySet()) {
            String name = image.getKey();
            Files.write(new File(dir, name).toPath(), image.getValue());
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
