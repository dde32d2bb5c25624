/*
 * Returns the lines of a byte array or a RandomAccessFile one at a time from last to first,
 * reading fixed-size blocks from the end. A line is the UTF-8 text between a '\n' and the next
 * '\r', without the '\r'. setData or setFile must be called first; each resets blockIndex to the
 * block count. readLine then steps blockIndex down, loading each block with loadBlock and cutting
 * lines with extractLine. A line crossing a block boundary is carried in partialLine until its
 * start is found.
 */
package jp.co.velralio.xgp.common.log.appender.joblog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * ジョブログをリバースで読み込むクラス.<br>
 */
public class ReverseFileReader {
    private boolean  fromFile = false;                 // ファイルから読み込みの場合true
    private byte[]   data = null;                      // メモリ上のデータ
    private RandomAccessFile file = null;
    /**
     * Starts at the block count, so the first decrement in readLine loads the last block.
     */
    private long     blockIndex = -1;
    private byte[]   buffer;                           // データを読み込むためのバッファ
    /**
     * End of the unsearched part of buffer; after a line is returned it points at that line's
     * first byte.
     */
    private int      bufferPos;                         // バッファ上の位置を保持(次回、読み込み用)
    private boolean  firstBlock = false;                // buffer:最初のブロックの場合true
    private boolean  lineAvailable = false;             // 1行の読込が成功したらtrue
    private byte[]   partialLine = null;                // 改行の無い行を保持

    //リバースリーダのコンストラクタ
    public ReverseFileReader(int buffsize) {
        buffer = new byte[buffsize];                  // バッファの確保
        bufferPos = 0;                                // バッファ上の位置
    }

    // メモリ上のデータを設定
    public void setData(byte[] input) {
        data = input;
        // Rounds up to whole blocks: 10 bytes with a 4-byte buffer give 3 blocks, at offsets 0, 4
        // and 8.
        blockIndex = (data.length + buffer.length - 1) / buffer.length;
        fromFile = false;
        bufferPos = 0;
        partialLine = null;
        lineAvailable = false;
    }

    //ファイルデータを設定
    public void setFile(RandomAccessFile input_file) throws IOException {
        file = input_file;
        blockIndex = (file.length() + buffer.length - 1) / buffer.length;
        fromFile = true;
        bufferPos = 0;
        partialLine = null;
        lineAvailable = false;
    }

    // 直前に読み込んだ行の先頭オフセットを返す. 行が読み込まれていない場合は-1
    public long getLastOffset() {
        if (lineAvailable) {
            // bufferPos holds the line's start, so this is its absolute byte offset: block 2 with
            // a 4-byte buffer and bufferPos 1 gives 9.
            return (blockIndex * buffer.length + bufferPos);
        }
        return -1;
    }

    public String readLine() throws IOException {
        String PreReadLine = null;

        if (fromFile) {
            if (null == file) {
                lineAvailable = false;
                return null;
            }
        } else if (null == data) {
            lineAvailable = false;
            return null;
        }
        //一文をデリミタまで読み出す
        while (null == (PreReadLine = extractLine())) {
            blockIndex--;
            // Block -1 means all input is consumed; block 0 is marked first so a line with no
            // leading '\n' can start at byte 0.
            if (-1 == blockIndex) {
                lineAvailable = false;
                return null;
            } else if (0 == blockIndex) {
                loadBlock(blockIndex * buffer.length, true);
            } else {
                loadBlock(blockIndex * buffer.length, false);
            }
        }
        lineAvailable = true;
        return PreReadLine;
    }

    //ファイルまたはメモリからBlockを読み込む
    private void loadBlock(long offset, boolean is_firstblock) throws IOException {
        int     read_size = 0;

        firstBlock = is_firstblock;
        if (fromFile) {
            //ファイルから読み込み
            file.seek(offset);
            read_size = buffer.length; // 読み込むサイズ
            bufferPos = 0;
            while (0 < read_size) {
                int     wsize = 0;                      // 読み込んだデータのバイト数

                if (-1 == (wsize = file.read(buffer, bufferPos, read_size))) {
                    break;                                  // データなし
                }
                bufferPos += wsize;
                read_size -= wsize;
            }
            // bufferPos becomes the byte count read, so a short last block (2 bytes at offset 8 of
            // a 10-byte file) is searched only up to index 2.
            bufferPos = buffer.length - read_size;
        } else {
            //メモリから読み込み
            bufferPos = 0;

            try {
                // Copying stops at the first index past the end of data, leaving bufferPos at the
                // number of bytes copied, as in the file branch.
                for (bufferPos = 0; bufferPos < buffer.length; bufferPos++) {
                    buffer[bufferPos] = data[bufferPos + (int)offset];
                }
            } catch (Exception e) {
            }
        }
        return;
    }

    // バッファ上の末尾から一文を取得
    private String extractLine() {
        int     endPos;
        int     startPos;

        //バイナリからCR位置を見つける
        if (null != partialLine) {
            // While a line is being assembled, its remaining bytes run to the end of this block,
            // so no '\r' is searched for.
            endPos = bufferPos;
        } else if ((endPos = ByteArrays.lastIndexOf(buffer, bufferPos, (byte)'\r')) < 0) {
            if (null != partialLine) {
                partialLine = ByteArrays.cat(buffer, 0, bufferPos, partialLine);
                bufferPos = 0;
            }
            // No '\r' lies before bufferPos, so these bytes are left behind and readLine loads the
            // earlier block.
            return null;
        }

        //CR位置より前の改行デリミタ位置を取得
        if (-1 == (startPos = ByteArrays.lastIndexOf(buffer, endPos, (byte)'\n'))) {
            // Without a '\n', only the first block can hold the line's start; elsewhere startPos
            // stays -1 and the bytes go to partialLine.
            if (firstBlock) { // if -1 means first line starts from buffer[0]
                startPos = 0;
            }
        } else {
            startPos++;
        }

        //取得した先頭位置から終端位置までを一文とする
        if (0 <= startPos) {
            int     datasize = endPos - startPos;

            bufferPos = startPos;

            if (null == partialLine) {
                try {
                    return new String(buffer, startPos, datasize, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // impossible
                    return null;
                }
            } else {
                // Puts this block's part of the line ahead of the bytes collected from later
                // blocks.
                byte[]  data = ByteArrays.cat(buffer, startPos, datasize, partialLine);
                partialLine = null;
                try {
                    return new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // impossible
                    return null;
                }
            }
        } else {
            //次ループで直前のバッファの行処理を行うためバッファのデータを保持する
            partialLine = ByteArrays.cat(buffer, 0, endPos, partialLine);
            bufferPos = 0;

            return null;
        }
    }
  }
