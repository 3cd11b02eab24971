/*
 * Small java.io file helpers: turning path strings into File objects, making sure a file or
 * directory exists, writing a stream or text into a file, reading a file back as bytes or UTF-8
 * text, and hashing a file with MD5. The writers call ensureFile first, so missing parent
 * directories are created and a path that is an existing directory is refused. Failures are
 * swallowed: methods print the stack trace, or log through FileLogger for MD5, and return false or
 * null instead of throwing.
 */
package com.tortatix.pwrdsdk_lib.utils;

import com.tortatix.pwrdsdk_base.util.FileLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class FileUtils {
    /**
     * Chunk size for stream copying in writeStreamToFile and readStream; computeMd5 uses its own
     * 1024-byte buffer.
     */
    private static int bufferSize = 8192;

    public static File toFile(String str) {
        // A null, empty or whitespace-only path gives null, so pathExists and writeTextToPath fall
        // through to their null handling.
        return isBlank(str) ? null : new File(str);
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean writeStreamToFile(File file, InputStream inputStream, boolean append) {
        // A null or unusable target returns false before the stream is read; the stream is
        // closed on that path too.
        if (!ensureFile(file) || inputStream == null) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        OutputStream outputStream = null;
        try {
            // With append true, bytes go after the existing content; with false, the file is
            // truncated first.
            outputStream = new BufferedOutputStream(new FileOutputStream(file, append));
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            // The finally block still runs after this return and closes both streams; closing the
            // BufferedOutputStream flushes its buffered bytes to the file.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The caller's stream is closed on every path, so it must not be reused after this
                // call.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean writeTextToFile(File file, String text, boolean append) {
        if (file == null || text == null) {
            return false;
        }
        if (!ensureFile(file)) {
            return false;
        }
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter encodes with the platform default charset, while readText decodes as
            // UTF-8.
            bufferedWriter = new BufferedWriter(new FileWriter(file, append));
            bufferedWriter.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean writeTextToPath(String file, String text) {
        // Always overwrites; a blank path yields null from toFile and therefore false.
        return writeTextToFile(toFile(file), text, false);
    }

    /**
     * Reads the whole stream into memory and closes it. A read error returns null, so a partial
     * result is never returned.
     */
    private static byte[] readStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int len = inputStream.read(buffer, 0, bufferSize);
                if (len == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean ensureDirectory(File file) {
        // An existing path counts only if it is a directory. Otherwise mkdirs creates it together
        // with any missing parents; null returns false.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    public static boolean pathExists(String file) {
        return fileExists(toFile(file));
    }

    public static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing path is accepted only as a regular file, so a directory at that path
            // makes every writer return false.
            return file.isFile();
        }
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            // The parent directories exist at this point; the empty file created here is what the
            // writers then open.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int l = s.length();
        for (int i = 0; i < l; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String readText(File file) {
        // Null here means the file is missing or could not be read.
        byte[] bs = readBytes(file);
        if (bs == null) {
            return null;
        }
        try {
            return new String(bs, Charset.forName("UTF-8"));
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static byte[] readBytes(File file) {
        // A missing file returns null without opening a stream; readStream takes over the
        // FileInputStream and closes it.
        if (!fileExists(file)) {
            return null;
        }
        try {
            return readStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String computeMd5(File src) {
        // src must be non-null; a missing file returns null.
        if (!src.exists()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(src);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while (true) {
                // The file is hashed in 1 KB chunks, so it never has to sit in memory whole.
                int numRead = fileInputStream.read(buffer, 0, 1024);
                if (numRead == -1) {
                    break;
                }
                digest.update(buffer, 0, numRead);
            }
            // Signum 1 keeps the digest positive. Padded to 32 hex characters, so a digest
            // starting with 0x0a gives "0a...".
            BigInteger bi = new BigInteger(1, digest.digest());
            String hashtext = String.format("%032x", bi);
            return hashtext;
        } catch (Exception e) {
            FileLogger.error(e.getMessage());
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
