/*
 * Declares setting categorized options and clipping a stream between start and end milliseconds.
 */
package tv.danmaku.ijk.media.player;

/**
 * 视频剪辑
 */
public interface IjkStreamClipper {

    void setOption(int category, String name, String value);
    void clipStream(String inputPath, String outputPath, long startMs, long endMs);
}
