// Stand-in: replaces the Google Cloud Vision service (POST /v1/images:annotate, FACE_DETECTION), which can't
// be reached here. A loopback HTTP server that finds faces with the shared FaceRule and answers in Vision's JSON.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public final class VisionServer {
    public static final int MIN_FACE_SIZE = 8;

    /** The landmark types the app names, each at fixed fractions (x, y) of the face box. */
    private static final Object[][] LANDMARKS = {
            {"LEFT_EYE", 0.30f, 0.35f},
            {"RIGHT_EYE", 0.70f, 0.35f},
            {"LEFT_OF_LEFT_EYEBROW", 0.18f, 0.25f},
            {"RIGHT_OF_LEFT_EYEBROW", 0.42f, 0.25f},
            {"LEFT_OF_RIGHT_EYEBROW", 0.58f, 0.25f},
            {"RIGHT_OF_RIGHT_EYEBROW", 0.82f, 0.25f},
            {"MIDPOINT_BETWEEN_EYES", 0.50f, 0.35f},
            {"NOSE_TIP", 0.50f, 0.55f},
            {"UPPER_LIP", 0.50f, 0.70f},
            {"LOWER_LIP", 0.50f, 0.80f},
            {"MOUTH_LEFT", 0.35f, 0.75f},
            {"MOUTH_RIGHT", 0.65f, 0.75f},
            {"MOUTH_CENTER", 0.50f, 0.75f},
            {"NOSE_BOTTOM_RIGHT", 0.60f, 0.60f},
            {"NOSE_BOTTOM_LEFT", 0.40f, 0.60f},
            {"NOSE_BOTTOM_CENTER", 0.50f, 0.62f},
            {"LEFT_EYE_TOP_BOUNDARY", 0.30f, 0.32f},
            {"LEFT_EYE_RIGHT_CORNER", 0.37f, 0.35f},
            {"LEFT_EYE_BOTTOM_BOUNDARY", 0.30f, 0.38f},
            {"LEFT_EYE_LEFT_CORNER", 0.23f, 0.35f},
            {"LEFT_EYE_PUPIL", 0.30f, 0.35f},
            {"RIGHT_EYE_TOP_BOUNDARY", 0.70f, 0.32f},
            {"RIGHT_EYE_RIGHT_CORNER", 0.77f, 0.35f},
            {"RIGHT_EYE_BOTTOM_BOUNDARY", 0.70f, 0.38f},
            {"RIGHT_EYE_LEFT_CORNER", 0.63f, 0.35f},
            {"RIGHT_EYE_PUPIL", 0.70f, 0.35f},
            {"LEFT_EYEBROW_UPPER_MIDPOINT", 0.30f, 0.22f},
            {"RIGHT_EYEBROW_UPPER_MIDPOINT", 0.70f, 0.22f},
            {"LEFT_EAR_TRAGION", 0.02f, 0.45f},
            {"RIGHT_EAR_TRAGION", 0.98f, 0.45f},
            {"FOREHEAD_GLABELLA", 0.50f, 0.25f},
            {"CHIN_GNATHION", 0.50f, 0.95f},
            {"CHIN_LEFT_GONION", 0.12f, 0.80f},
            {"CHIN_RIGHT_GONION", 0.88f, 0.80f},
    };

    private static final String[] LIKELIHOODS = {
            "joyLikelihood", "sorrowLikelihood", "angerLikelihood", "surpriseLikelihood",
            "underExposedLikelihood", "blurredLikelihood", "headwearLikelihood",
    };

    private HttpServer server;

    /** Starts on an ephemeral loopback port; returns the base URL, "http://<loopback address>:<port>/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl(server.getAddress());
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static String baseUrl(InetSocketAddress address) {
        String host = address.getAddress().getHostAddress();
        if (address.getAddress() instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + address.getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Any path other than the annotate endpoint gets 404 here. The request's API key or
            // credentials and its features list are never read, so every image gets face
            // detection, unlike Vision, which requires authentication and runs only the requested
            // features.
            if (!"POST".equals(exchange.getRequestMethod()) || !"/v1/images:annotate".equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, error(404, "Not found: " + exchange.getRequestURI().getPath(), "NOT_FOUND"));
                return;
            }
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray responses = new JsonArray();
            for (JsonElement request : body.getAsJsonArray("requests")) {
                String content = request.getAsJsonObject().getAsJsonObject("image").get("content").getAsString();
                Base64.Decoder decoder = content.indexOf('+') >= 0 || content.indexOf('/') >= 0 ? Base64.getMimeDecoder() : Base64.getUrlDecoder();
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(decoder.decode(content)));
                if (image == null) {
                    // One unreadable image fails the whole batch with HTTP 400 here, whereas
                    // Vision answers 200 and puts the error in that image's own response entry.
                    send(exchange, 400, error(400, "Bad image data.", "INVALID_ARGUMENT"));
                    return;
                }
                responses.add(annotate(image));
            }
            JsonObject reply = new JsonObject();
            reply.add("responses", responses);
            send(exchange, 200, reply);
        } catch (IOException | RuntimeException e) {
            send(exchange, 400, error(400, "Invalid request: " + e, "INVALID_ARGUMENT"));
        }
    }

    /** One AnnotateImageResponse: faceAnnotations for the faces found, or {} when there is none. */
    private static JsonObject annotate(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
        List<int[]> faces = FaceRule.find(argb, width, height, MIN_FACE_SIZE);
        JsonObject response = new JsonObject();
        if (faces.isEmpty()) {
            return response;
        }
        JsonArray annotations = new JsonArray();
        for (int[] face : faces) {
            JsonObject annotation = new JsonObject();
            annotation.add("boundingPoly", poly(face));
            // Both polygons are the same box here, whereas in Vision fdBoundingPoly is a tighter
            // box than boundingPoly.
            annotation.add("fdBoundingPoly", poly(face));
            JsonArray landmarks = new JsonArray();
            for (Object[] landmark : LANDMARKS) {
                JsonObject position = new JsonObject();
                // Landmarks sit at fixed fractions of the box instead of being detected. For a box
                // from (10,20) to (110,140), LEFT_EYE lands at x 10+0.30*100=40 and y
                // 20+0.35*120=62.
                position.addProperty("x", face[0] + (Float) landmark[1] * (face[2] - face[0]));
                position.addProperty("y", face[1] + (Float) landmark[2] * (face[3] - face[1]));
                position.addProperty("z", 0.0f);
                JsonObject entry = new JsonObject();
                entry.addProperty("type", (String) landmark[0]);
                entry.add("position", position);
                landmarks.add(entry);
            }
            annotation.add("landmarks", landmarks);
            // Angles, confidences and likelihoods are fixed values here, while Vision estimates
            // them from each face.
            annotation.addProperty("rollAngle", 0.0f);
            annotation.addProperty("panAngle", 0.0f);
            annotation.addProperty("tiltAngle", 0.0f);
            annotation.addProperty("detectionConfidence", 0.99f);
            annotation.addProperty("landmarkingConfidence", 0.9f);
            for (String likelihood : LIKELIHOODS) {
                annotation.addProperty(likelihood, "UNKNOWN");
            }
            annotations.add(annotation);
        }
        response.add("faceAnnotations", annotations);
        return response;
    }

    private static JsonObject poly(int[] face) {
        JsonArray vertices = new JsonArray();
        int[][] corners = {{face[0], face[1]}, {face[2], face[1]}, {face[2], face[3]}, {face[0], face[3]}};
        for (int[] corner : corners) {
            JsonObject vertex = new JsonObject();
            vertex.addProperty("x", corner[0]);
            vertex.addProperty("y", corner[1]);
            vertices.add(vertex);
        }
        JsonObject poly = new JsonObject();
        poly.add("vertices", vertices);
        return poly;
    }

    private static JsonObject error(int code, String message, String status) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("status", status);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
