// Stand-in for the B4A BitmapCreator library (written from this app's calls): packs and unpacks ARGB colours.
package b4a.example;

public class bitmapcreator {
    public static class _argbcolor {
        public int a, r, g, b;
    }

    public int _argbtocolor(_argbcolor c) {
        return (c.a & 0xff) << 24 | (c.r & 0xff) << 16 | (c.g & 0xff) << 8 | (c.b & 0xff);
    }

    public _argbcolor _colortoargb(int color, _argbcolor out) {
        out.a = color >>> 24;
        out.r = color >> 16 & 0xff;
        out.g = color >> 8 & 0xff;
        out.b = color & 0xff;
        return out;
    }
}
