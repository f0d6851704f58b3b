/*
 * Stand-in for the font server that ServiceManager.downloadDestFailedCode asks for a character's
 * .cnspkg package: a small HTTP server on this machine (127.0.0.1). For the CNS page and code it is
 * asked for (hex, as in ?page=3&code=3476) it builds the package with the project's own Cnspkg: the EUC
 * code computed from them, the Unicode code from the JDK's x-EUC-TW, sung and kai outlines of the
 * character drawn from a font through java.awt as EPS, and the Changjie and bopomofo codes that
 * stubs/strokes.txt lists. A code that x-EUC-TW cannot map gets 404.
 *
 * Run from the checkout after the build (port 0 takes a free one; the first line printed names it):
 *   java -cp target/classes stubs/FontServer.java 8080
 */
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import tw.org.seldeno.ext.Cnspkg;

public class FontServer {

	/** Sung (Ming) and kai faces, from Debian's fonts-arphic-uming and fonts-arphic-ukai. */
	private static final String SUNG = "AR PL UMing TW", KAI = "AR PL UKai TW";

	private static final Map<String, String[]> strokes = new HashMap<String, String[]>();

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs", "strokes.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0)
				strokes.put(line.split("\t")[0], line.split("\t"));
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		server.createContext("/", exchange -> {
			byte[] body = null;
			try {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
					query.put(pair.split("=")[0], pair.split("=")[1]);
				body = cnspkg(Integer.parseInt(query.get("page"), 16), Integer.parseInt(query.get("code"), 16));
			} catch (Exception e) {
				// no such character: 404
			}
			exchange.getRequestBody().readAllBytes();
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.out.println("FontServer: http://127.0.0.1:" + server.getAddress().getPort()
				+ "/AIDB/cnspkg.do?page=%s&code=%s");
	}

	private static byte[] cnspkg(int page, int code) throws Exception {
		int hi = code >> 8, lo = code & 0xFF;
		if (page < 1 || page > 7 || hi < 0x21 || hi > 0x7E || lo < 0x21 || lo > 0x7E)
			return null;
		byte[] euc = { (byte) 0x8E, (byte) (0xA0 + page), (byte) (hi | 0x80), (byte) (lo | 0x80) };
		// x-EUC-TW reads plane 1 in its two-byte form
		ByteBuffer in = page == 1 ? ByteBuffer.wrap(euc, 2, 2) : ByteBuffer.wrap(euc);
		String ch = Charset.forName("x-EUC-TW").newDecoder().decode(in).toString();
		String[] codes = strokes.getOrDefault(String.format("%02d-%04X", page, code), new String[] { "", "", "" });

		Cnspkg pkg = new Cnspkg(1, page, code, false, 0, ByteBuffer.wrap(euc).getInt(), ch.codePointAt(0),
				eps(ch, SUNG), null, eps(ch, KAI), null, list(codes[1]), list(codes[2]), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pkg.save(out);
		return out.toByteArray();
	}

	private static List<String> list(String codes) {
		return codes.isEmpty() ? Arrays.<String>asList() : Arrays.asList(codes.split(" "));
	}

	/** The outline in the EPS form that Eps reads: 1024 units an em, y up from the baseline. */
	private static byte[] eps(String ch, String family) {
		Font font = new Font(family, Font.PLAIN, 1024);
		PathIterator it = font.createGlyphVector(new FontRenderContext(null, false, false), ch).getOutline()
				.getPathIterator(AffineTransform.getScaleInstance(1, -1));
		StringBuilder sb = new StringBuilder("%!PS-Adobe-3.0 EPSF-3.0\n%%EndComments\ngsave newpath\n");
		double[] c = new double[6];
		double x = 0, y = 0;
		for (; !it.isDone(); it.next()) {
			int segment = it.currentSegment(c);
			switch (segment) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				x = c[0];
				y = c[1];
				sb.append(String.format("\t%d %d %s\n", Math.round(x), Math.round(y),
						segment == PathIterator.SEG_MOVETO ? "moveto" : "lineto"));
				break;
			case PathIterator.SEG_QUADTO: // as the cubic curve that Eps turns back into it
				sb.append(String.format("\t%d %d %d %d %d %d curveto\n", Math.round(x + 2 * (c[0] - x) / 3),
						Math.round(y + 2 * (c[1] - y) / 3), Math.round(c[2] + 2 * (c[0] - c[2]) / 3),
						Math.round(c[3] + 2 * (c[1] - c[3]) / 3), Math.round(c[2]), Math.round(c[3])));
				x = c[2];
				y = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				sb.append(String.format("\t%d %d %d %d %d %d curveto\n", Math.round(c[0]), Math.round(c[1]),
						Math.round(c[2]), Math.round(c[3]), Math.round(c[4]), Math.round(c[5])));
				x = c[4];
				y = c[5];
				break;
			default:
				sb.append("\tclosepath\n");
			}
		}
		return sb.append("fill grestore\n%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII);
	}
}
