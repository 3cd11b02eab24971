package com.brimemex.koda;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The start: does Unity's part on a list of steps (-Dsteps=FILE, or the steps themselves separated
 * by ";;"), one a line:
 * <pre>
 *   Method arg | arg ...   calls the bridge method by name with these arguments, as Unity does
 *   tap ID [N]             the user taps the (Nth) view with this id name ("tap? ID": only if shown)
 *   type ID text           the user types text into the field with this id name
 *   back                   the user presses back
 *   wait                   lets the app run once more
 * </pre>
 * After each step it prints what Unity received, the toast and the texts on the screen, and saves
 * a PNG of the screen in target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KodaStart extends BridgeTestBase {

    private final File out = new File("target/start");
    private int messagesRead;
    private int toastsRead;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "start/guest-login.txt");
        File file = new File(steps);
        List<String> lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
                : Arrays.asList(steps.split(";;|\n"));
        out.mkdirs();
        System.out.println("> start " + bridge.getClass().getName());
        report(0);
        int number = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println();
            System.out.println("> " + line);
            step(line);
            report(++number);
        }
    }

    private void step(String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "tap?":
                if (find(words[1]) == null) {
                    System.out.println("  (not shown)");
                    return;
                }
            case "tap":
                tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                return;
            case "type":
                type(words[1], words.length > 2 ? words[2] : "");
                return;
            case "back":
                back();
                return;
            case "wait":
                settle();
                return;
            default:
                call(words[0], line.substring(words[0].length()).trim());
        }
    }

    /** Calls the bridge method as Unity does: by name, with the arguments turned into its parameter types. */
    private void call(String name, String arguments) throws Exception {
        String[] values = arguments.isEmpty() ? new String[0] : arguments.split("\\s*\\|\\s*", -1);
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == values.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    args[i] = argument(types[i], values[i]);
                }
                Object result = method.invoke(bridge, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned: " + result);
                }
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no bridge method " + name + " with " + values.length + " arguments");
    }

    private static Object argument(Class<?> type, String value) {
        if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        if (type == int.class) {
            return Integer.parseInt(value);
        }
        if (type == String[].class) {
            return value.isEmpty() ? new String[0] : value.split(",");
        }
        if (type == LinkedHashMap.class) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            for (String pair : value.isEmpty() ? new String[0] : value.split(",")) {
                String[] keyValue = pair.split("=", 2);
                map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            return map;
        }
        return value;
    }

    private void report(int number) throws Exception {
        for (String[] message : newMessages()) {
            System.out.println("  Unity got " + message[1] + " " + message[2]);
        }
        String toast = newToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
        for (Intent intent : outsideIntents) {
            System.out.println("  started outside the app: " + intent);
        }
        outsideIntents.clear();
        List<View> windows = windows();
        for (View window : windows) {
            System.out.println("  window " + windowName(window));
            printTexts(window);
        }
        File png = new File(out, String.format("%02d.png", number));
        try (OutputStream stream = new FileOutputStream(png)) {
            screen(windows).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  screen: " + png.getPath());
    }

    /** The messages Unity received since the last call, each {gameObject, method, message}. */
    private List<String[]> newMessages() {
        synchronized (UnityPlayer.messages) {
            List<String[]> result = new ArrayList<>(UnityPlayer.messages.subList(messagesRead, UnityPlayer.messages.size()));
            messagesRead = UnityPlayer.messages.size();
            return result;
        }
    }

    /** The text of the last toast, if one was shown since the last call; else null. */
    private String newToast() {
        if (ShadowToast.shownToastCount() == toastsRead) {
            return null;
        }
        toastsRead = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : "[" + idName(view) + "] ";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + id + ((TextView) view).getText().toString().trim().replace("\n", "\\n"));
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            System.out.println("    " + id + "page " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the windows, the bottom one first, each where its layout params place it on the screen. */
    private Bitmap screen(List<View> windows) {
        View bottom = windows.get(windows.size() - 1);
        Rect screen = new Rect(0, 0, Math.max(1, bottom.getWidth()), Math.max(1, bottom.getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
