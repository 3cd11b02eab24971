package com.brimemex.koda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The start: does Unity's part on a list of steps (-Dsteps=FILE, or the steps themselves separated
 * by ";;"), one a line:
 * <pre>
 *   Method arg | arg ...   calls the bridge method by name with these arguments, as Unity does
 *   pkg.Class.method args  calls a Java class directly, as Unity does: the static method, or the
 *                          method of getInstance(); Context parameters get the game's activity,
 *                          callbacks a proxy that prints each call
 *   tap ID [N]             the user taps the (Nth) view with this id name ("tap? ID": only if shown)
 *   type ID text           the user types text into the field with this id name
 *   back                   the user presses back
 *   home                   the user goes to the home screen: the game goes to the background
 *   allow, deny            the user answers the system's permission dialog
 *   push k=v,k=v           FCM delivers a data message with these keys
 *   screen off|on|unlock   the user turns the screen off or on, or unlocks it
 *   wait [N]               lets the app run once more (for N seconds)
 * </pre>
 * After each step it prints what Unity received, the toast, the notifications posted and the texts
 * on the screen, and saves a PNG of the screen in target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KodaStart extends BridgeTestBase {

    private final File out = new File("target/start");
    private int messagesRead;
    private int toastsRead;
    private final Set<Notification> notificationsRead = new HashSet<>();

    @Test
    public void run() throws Exception {
        // When no file has this name, the property holds the steps themselves.
        String steps = System.getProperty("steps", "start/guest-login.txt");
        // Read a line at a time, so a named pipe can give the steps as the run goes.
        BufferedReader lines = new BufferedReader(new File(steps).exists()
                ? new InputStreamReader(new FileInputStream(steps), StandardCharsets.UTF_8)
                : new StringReader(steps.replace(";;", "\n")));
        out.mkdirs();
        System.out.println("> start " + bridge.getClass().getName());
        // Step 0 is the state before any step: 00.png.
        report(0);
        int number = 0;
        for (String line; (line = lines.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and # lines are skipped and get no number.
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
        // At most three words, so the text of "type" keeps its spaces.
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            // Falls through to "tap" when the view is found.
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
            case "home":
                home();
                return;
            case "allow":
            case "deny":
                answerPermissions(words[0].equals("allow"));
                return;
            case "push":
                push(map(line.substring(words[0].length()).trim()));
                return;
            case "screen":
                screen(words.length > 1 ? words[1] : "");
                return;
            case "wait":
                // Seconds to milliseconds; 0 when no number is given.
                settle(words.length > 1 ? Integer.parseInt(words[1]) * 1000L : 0);
                return;
            default:
                // Any other first word is a method name.
                call(words[0], line.substring(words[0].length()).trim());
        }
    }

    /**
     * Calls a bridge method, or a method of another class named in full, as Unity does: by name,
     * with the arguments turned into its parameter types.
     */
    private void call(String name, String arguments) throws Exception {
        // -1 keeps trailing empty values: "a |" gives "a" and "". An empty string gives no
        // arguments.
        String[] values = arguments.isEmpty() ? new String[0] : arguments.split("\\s*\\|\\s*", -1);
        // No dot: a bridge method. Otherwise the class is everything before the last dot.
        int dot = name.lastIndexOf('.');
        Class<?> type = dot < 0 ? bridge.getClass() : Class.forName(name.substring(0, dot));
        for (Method method : type.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int written = 0;
            for (Class<?> parameter : types) {
                // Context and callback parameters are filled in here, so only the others take
                // values from the step.
                written += Context.class.isAssignableFrom(parameter) || isCallback(parameter) ? 0 : 1;
            }
            // The first method with this name and count wins; getMethods lists methods in no fixed
            // order, so same-count overloads are ambiguous.
            if (method.getName().equals(name.substring(dot + 1)) && written == values.length) {
                Object[] args = new Object[types.length];
                for (int i = 0, next = 0; i < types.length; i++) {
                    // next moves only on parameters taken from the step.
                    args[i] = Context.class.isAssignableFrom(types[i]) ? bridge
                            : isCallback(types[i]) ? callback(types[i]) : argument(types[i], values[next++]);
                }
                // Bridge methods run on the bridge; for other classes, static methods get no
                // target and instance methods run on getInstance().
                Object target = dot < 0 ? bridge : Modifier.isStatic(method.getModifiers()) ? null
                        : type.getMethod("getInstance").invoke(null);
                Object result = method.invoke(target, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned: " + result);
                }
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + values.length + " arguments");
    }

    private static boolean isCallback(Class<?> type) {
        // Only interfaces outside java.* are callbacks; a java.util.List parameter is filled from
        // the step.
        return type.isInterface() && !type.getName().startsWith("java.");
    }

    /** A callback that prints each call it receives. */
    private static Object callback(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's methods are answered by the proxy itself, so it can sit in sets and maps
            // and print as the interface's name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            System.out.println("  callback " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.asList(args)));
            // Returning null from a method with a primitive return type throws
            // NullPointerException.
            return null;
        });
    }

    private static Object argument(Class<?> type, String value) {
        if (type == boolean.class) {
            // Anything but "true", in any case, is false.
            return Boolean.parseBoolean(value);
        }
        if (type == int.class) {
            return Integer.parseInt(value);
        }
        if (type == String[].class) {
            // An empty value gives an empty array, not [""].
            return value.isEmpty() ? new String[0] : value.split(",");
        }
        // List, Collection, Iterable and Object all accept an ArrayList, so they get the list.
        // This check must stay before the map check.
        if (type.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<>(Arrays.asList((String[]) argument(String[].class, value)));
        }
        if (type.isAssignableFrom(LinkedHashMap.class)) {
            return map(value);
        }
        // Other types get the raw string; a type a String does not fit fails in invoke.
        return value;
    }

    /** k=v,k=v as a map; a value may hold commas ("k=[a,b]"). */
    private static LinkedHashMap<String, String> map(String value) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Splits only at a comma followed by "key=": "a=[x,y],b=2" gives a=[x,y] and b=2.
        for (String pair : value.isEmpty() ? new String[0] : value.split(",(?=[^,=]+=)")) {
            String[] keyValue = pair.split("=", 2);
            // A pair without '=' maps to "".
            map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return map;
    }

    private void report(int number) throws Exception {
        for (String[] message : newMessages()) {
            System.out.println("  Unity got " + message[1] + " " + message[2]);
        }
        String toast = newToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
        NotificationManager notifications = (NotificationManager) bridge.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // add is false for notifications printed in an earlier report.
            if (notificationsRead.add(notification)) {
                System.out.println("  notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Intent intent : outsideIntents) {
            System.out.println("  started outside the app: " + intent);
        }
        // Cleared so each outside start is printed once.
        outsideIntents.clear();
        List<View> windows = windows();
        for (View window : windows) {
            System.out.println("  window " + windowName(window));
            printTexts(window);
        }
        // %02d: 00.png, 01.png… three digits from step 100.
        File png = new File(out, String.format("%02d.png", number));
        try (OutputStream stream = new FileOutputStream(png)) {
            // The quality argument does not matter for PNG, which is lossless.
            screen(windows).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  screen: " + png.getPath());
    }

    /** The messages Unity received since the last call, each {gameObject, method, message}. */
    private List<String[]> newMessages() {
        synchronized (UnityPlayer.messages) {
            // Copied under the lock, because the list is appended elsewhere and subList is only a
            // view.
            List<String[]> result = new ArrayList<>(UnityPlayer.messages.subList(messagesRead, UnityPlayer.messages.size()));
            messagesRead = UnityPlayer.messages.size();
            return result;
        }
    }

    /** The text of the last toast, if one was shown since the last call; else null. */
    private String newToast() {
        // Only the count is compared: of two toasts shown between reports, only the latest is
        // printed.
        if (ShadowToast.shownToastCount() == toastsRead) {
            return null;
        }
        toastsRead = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void printTexts(View view) {
        // A view seen() rejects is skipped along with its children.
        if (!seen(view)) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : "[" + idName(view) + "] ";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are shown as \n, so each text stays on one line.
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
        // The last window in the list is the bottom one and sets the screen size; an empty list
        // throws IndexOutOfBoundsException.
        View bottom = windows.get(windows.size() - 1);
        // At least 1 × 1, because createBitmap throws on a zero width or height.
        Rect screen = new Rect(0, 0, Math.max(1, bottom.getWidth()), Math.max(1, bottom.getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // Bottom first, so each upper window covers the ones below it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // Dims everything drawn so far: dimAmount 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            // Places the window within the screen by its gravity, shifted by x and y.
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
