// Build tool, run by Maven before the classes are packed: writes the MIDlet's resources.
// res.dat: an int with the data's total size, a char with the entry count, a char length per
// entry, then every entry's data in order. Entries 0..61 are the images named by the game's IMG_*
// ids (blank placeholders of one flat colour each), 62..64 the tracks read from
// src/main/tracks/track<r>.txt. Also writes the splash pictures s0.png and s1.png.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class Pack {
    static final int N = 25;
    static final int WATER = 1, WALL = 2, BOOST = 3; // tile codes, cells of the IMG_BG sheet
    /**
     * A wall's hit code: all four edge flags (1 top, 2 left, 4 bottom, 8 right). checkBG stops a
     * boat whose box crosses a flagged edge; plain codes of 16 and up never stop the player's boat.
     */
    static final int WALL_HIT = 15;

    public static void main(String[] args) throws IOException {
        File out = new File(args[1]);
        out.mkdirs();
        List<byte[]> entries = new ArrayList<>();
        for (int id = 0; id < 62; id++) {
            entries.add(image(id));
        }
        for (int r = 0; r < 3; r++) {
            entries.add(track(new File(args[0], "track" + r + ".txt")));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        int size = 0;
        for (byte[] e : entries) {
            size += e.length;
        }
        dos.writeInt(size);
        dos.writeChar(entries.size());
        for (byte[] e : entries) {
            dos.writeChar(e.length);
        }
        for (byte[] e : entries) {
            dos.write(e);
        }
        Files.write(new File(out, "res.dat").toPath(), bytes.toByteArray());
        Files.write(new File(out, "s0.png").toPath(), png(128, 128, new Color(30, 90, 200)));
        Files.write(new File(out, "s1.png").toPath(), png(128, 128, new Color(230, 160, 30)));
    }

    /** Width, height and colour of image id, as the game's drawing code uses it. */
    static byte[] image(int id) throws IOException {
        if (id == 0) return png(5, 8, new Color(84, 81, 200));                    // IMG_TIAO strip
        if (id == 2 || id == 3) return png(8, 8, Color.ORANGE);                   // menu pointers
        if (id == 5) return png(110, 48, new Color(40, 120, 220));                // IMG_TITLE
        if (id == 8 || id == 9) return png(32, 40, id == 8 ? Color.CYAN : Color.PINK);
        if (id == 10) return png(72, 32, new Color(0, 160, 0));                   // IMG_GBOAT
        if (id == 11) return png(78, 20, new Color(200, 0, 0));                   // IMG_RBOAT
        if (id == 14 || id == 15) return png(60, 32, id == 14 ? Color.YELLOW : Color.GRAY);
        if (id >= 16 && id < 32) return png(16, 16, new Color(220, 30, 30));      // red boats
        if (id >= 32 && id < 48) return png(16, 16, new Color(30, 200, 30));      // green boats
        if (id == 48) return png(13 * 16, 16, Color.WHITE);                       // glyph strip
        if (id == 49) return png(14 * 8, 8, Color.WHITE);                         // digit strip
        if (id >= 50 && id <= 53) return png(16, 16, new Color(20, 40, 120));     // whirlpool
        if (id == 54) return png(16, 16, Color.MAGENTA);                          // time stop
        if (id == 55) return png(16, 16, Color.ORANGE);                           // gas can
        if (id == 56) return png(16, 16, Color.DARK_GRAY);                        // reef
        if (id == 58) return png(24, 12, Color.WHITE);                            // IMG_LAP
        if (id >= 59) {                                                           // tile sheets
            Color[] walls = {new Color(150, 110, 60), new Color(90, 140, 60), new Color(120, 120, 120)};
            return png(48, 16, new Color(40, 110, 230), walls[id - 59], new Color(120, 200, 250));
        }
        return png(16, 16, Color.LIGHT_GRAY);                                     // unused ids
    }

    /** A picture of flat 16-pixel-wide cells, one colour each; a single colour fills it all. */
    static byte[] png(int w, int h, Color... cells) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < cells.length; i++) {
            g.setColor(cells[i]);
            g.fillRect(cells.length == 1 ? 0 : i * 16, 0, cells.length == 1 ? w : 16, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * A track file has lines "start x0 y0 x1 y1 x2 y2 x3 y3 heading", "fixed x y w h" and
     * "random x y w h" (tiles), then "map" and 25 rows of 25 cells: '#' is a wall, a digit 0..7
     * is water with the heading the computer boats steer to there.
     */
    static byte[] track(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List<int[]> fixed = new ArrayList<>(), random = new ArrayList<>();
        int[] start = null;
        char[][] map = new char[N][];
        int row = -1;
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith(";")) continue;
            if (row >= 0) {
                map[row++] = line.toCharArray();
                continue;
            }
            String[] f = line.trim().split("\\s+");
            int[] v = new int[f.length - 1];
            for (int i = 1; i < f.length; i++) v[i - 1] = Integer.parseInt(f[i]);
            if (f[0].equals("start")) start = v;
            else if (f[0].equals("fixed")) fixed.add(v);
            else if (f[0].equals("random")) random.add(v);
            else if (f[0].equals("map")) row = 0;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three layers of 25x25, row by row: tile codes, hit codes, computer boats' headings.
        for (int layer = 0; layer < 3; layer++) {
            for (int y = 0; y < N; y++) {
                for (int x = 0; x < N; x++) {
                    boolean w = wall(map, x, y);
                    out.write(layer == 0 ? (w ? WALL : inAny(fixed, x, y) ? BOOST : WATER)
                            : layer == 1 ? (w ? WALL_HIT : 0) : (w ? 0 : map[y][x] - '0'));
                }
            }
        }
        for (int v : start) out.write(v);
        for (List<int[]> areas : List.of(fixed, random)) {
            out.write(areas.size());
            for (int[] a : areas) for (int v : a) out.write(v);
        }
        return out.toByteArray();
    }

    static boolean wall(char[][] map, int x, int y) {
        return x < 0 || y < 0 || x >= N || y >= N || map[y][x] == '#';
    }

    static boolean inAny(List<int[]> areas, int x, int y) {
        for (int[] a : areas) {
            if (x >= a[0] && x < a[0] + a[2] && y >= a[1] && y < a[1] + a[3]) return true;
        }
        return false;
    }
}
