// Stand-in: replaces the Amazon Rekognition service (DetectFaces, RecognizeCelebrities, CompareFaces over JSON 1.1),
// which can't be reached here. A loopback HTTP server that finds faces with the shared FaceRule and reads names and
// age ranges from the colour gallery (stubs/standin/gallery.txt).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

public final class RekognitionServer {
    public static final int MIN_FACE_SIZE = 8;
    /** Largest colour distance at which RecognizeCelebrities names a face. */
    public static final double NAME_DISTANCE = 40;
    private static final double MAX_DISTANCE = Math.sqrt(3) * 255;
    private static final float FACE_CONFIDENCE = 99.9f;

    /** Gallery lines: {rgb, name, ageLow, ageHigh}. */
    private final List<Object[]> gallery = new ArrayList<>();
    private HttpServer server;

    /** Starts on an ephemeral loopback port; returns the base URL, "http://<loopback address>:<port>/". */
    public String start() throws IOException {
        loadGallery();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return VisionServer.baseUrl(server.getAddress());
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Reads gallery.txt from the class path (standin/gallery.txt). */
    private void loadGallery() throws IOException {
        String text;
        try (InputStream in = RekognitionServer.class.getResourceAsStream("gallery.txt")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        gallery.clear();
        for (String line : text.split("\n")) {
            String[] parts = line.trim().split("\t");
            if (parts.length == 4) {
                gallery.add(new Object[]{Integer.parseInt(parts[0].substring(1), 16), parts[1],
                        Integer.parseInt(parts[2]), Integer.parseInt(parts[3])});
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, error("UnknownOperationException", "Not found"));
                return;
            }
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            switch (target) {
                case "RekognitionService.DetectFaces":
                    send(exchange, 200, detectFaces(faces(body, "Image")));
                    break;
                case "RekognitionService.RecognizeCelebrities":
                    send(exchange, 200, recognizeCelebrities(faces(body, "Image")));
                    break;
                case "RekognitionService.CompareFaces": {
                    List<double[]> source = faces(body, "SourceImage");
                    if (source.isEmpty()) {
                        send(exchange, 400, error("InvalidParameterException", "There are no faces in the image. Should be at least 1."));
                        return;
                    }
                    float threshold = body.has("SimilarityThreshold") ? body.get("SimilarityThreshold").getAsFloat() : 80f;
                    send(exchange, 200, compareFaces(source, faces(body, "TargetImage"), threshold));
                    break;
                }
                default:
                    send(exchange, 400, error("UnknownOperationException", "Unknown operation " + target));
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 400, error("InvalidImageFormatException", "Request has invalid image format: " + e));
        }
    }

    /** The faces of one request image: {left, top, width, height (ratios of the image), rgb, area}. */
    private static List<double[]> faces(JsonObject body, String field) throws IOException {
        byte[] bytes = Base64.getMimeDecoder().decode(body.getAsJsonObject(field).get("Bytes").getAsString());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("not an image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
        List<double[]> faces = new ArrayList<>();
        for (int[] f : FaceRule.find(argb, width, height, MIN_FACE_SIZE)) {
            int w = f[2] - f[0];
            int h = f[3] - f[1];
            faces.add(new double[]{(double) f[0] / width, (double) f[1] / height, (double) w / width, (double) h / height,
                    f[4] & 0xffffff, (double) w * h});
        }
        return faces;
    }

    private JsonObject detectFaces(List<double[]> faces) {
        JsonArray details = new JsonArray();
        for (double[] face : faces) {
            JsonObject detail = face(face);
            Object[] entry = nearest((int) face[4]);
            if (entry != null) {
                JsonObject age = new JsonObject();
                age.addProperty("Low", (Integer) entry[2]);
                age.addProperty("High", (Integer) entry[3]);
                detail.add("AgeRange", age);
            }
            details.add(detail);
        }
        JsonObject reply = new JsonObject();
        reply.add("FaceDetails", details);
        return reply;
    }

    private JsonObject recognizeCelebrities(List<double[]> faces) {
        JsonArray celebrities = new JsonArray();
        JsonArray unrecognized = new JsonArray();
        for (double[] face : faces) {
            Object[] entry = nearest((int) face[4]);
            double distance = entry != null ? distance((int) face[4], (Integer) entry[0]) : Double.MAX_VALUE;
            if (distance <= NAME_DISTANCE) {
                JsonObject celebrity = new JsonObject();
                celebrity.addProperty("Name", (String) entry[1]);
                celebrity.addProperty("MatchConfidence", score(distance));
                celebrity.add("Face", face(face));
                celebrities.add(celebrity);
            } else {
                unrecognized.add(face(face));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("CelebrityFaces", celebrities);
        reply.add("UnrecognizedFaces", unrecognized);
        return reply;
    }

    private static JsonObject compareFaces(List<double[]> source, List<double[]> targets, float threshold) {
        double[] largest = source.get(0);
        for (double[] face : source) {
            if (face[5] > largest[5]) {
                largest = face;
            }
        }
        List<JsonObject> matches = new ArrayList<>();
        JsonArray unmatched = new JsonArray();
        for (double[] face : targets) {
            float similarity = score(distance((int) largest[4], (int) face[4]));
            if (similarity >= threshold) {
                JsonObject match = new JsonObject();
                match.addProperty("Similarity", similarity);
                match.add("Face", face(face));
                matches.add(match);
            } else {
                unmatched.add(face(face));
            }
        }
        // Rekognition lists the matches by similarity, highest first.
        matches.sort((a, b) -> Float.compare(b.get("Similarity").getAsFloat(), a.get("Similarity").getAsFloat()));
        JsonArray matchArray = new JsonArray();
        matches.forEach(matchArray::add);
        JsonObject reply = new JsonObject();
        reply.add("SourceImageFace", face(largest));
        reply.add("FaceMatches", matchArray);
        reply.add("UnmatchedFaces", unmatched);
        return reply;
    }

    /** A face as Rekognition reports it: its BoundingBox (ratios of the image size) and Confidence. */
    private static JsonObject face(double[] face) {
        JsonObject box = new JsonObject();
        box.addProperty("Width", (float) face[2]);
        box.addProperty("Height", (float) face[3]);
        box.addProperty("Left", (float) face[0]);
        box.addProperty("Top", (float) face[1]);
        JsonObject result = new JsonObject();
        result.add("BoundingBox", box);
        result.addProperty("Confidence", FACE_CONFIDENCE);
        return result;
    }

    private Object[] nearest(int rgb) {
        Object[] best = null;
        for (Object[] entry : gallery) {
            if (best == null || distance(rgb, (Integer) entry[0]) < distance(rgb, (Integer) best[0])) {
                best = entry;
            }
        }
        return best;
    }

    /** Euclidean distance of two colours in RGB. */
    private static double distance(int a, int b) {
        int dr = ((a >> 16) & 0xff) - ((b >> 16) & 0xff);
        int dg = ((a >> 8) & 0xff) - ((b >> 8) & 0xff);
        int db = (a & 0xff) - (b & 0xff);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /** 100 for the same colour, 0 for the farthest, rounded to two decimals. */
    private static float score(double distance) {
        return Math.round((100 - distance * 100 / MAX_DISTANCE) * 100) / 100f;
    }

    private static JsonObject error(String type, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("__type", type);
        reply.addProperty("message", message);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
