/*
 * Runs one of many small UI, lifecycle, event and permission jobs from a single Runnable class,
 * with the integer kind choosing the branch in run() and target and payload holding that branch's
 * two inputs under different types. Callers build a task with the matching kind and hand it to a
 * thread or Handler, and run() casts both fields to the types that branch expects. A wrong pairing
 * of kind and objects fails with a ClassCastException inside run(). Several branches decode their
 * keys, messages and markers through decodeText and EncodedStrings.decodeUrl before use.
 */
package app.listener;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.actions.DownloadStartListener;
import app.boot.EncodedStrings;
import app.boot.WebViewActivity;
import app.menu.Registry;
import app.menu2.MenuBuilder;
import app.menu2.MenuCallback;
import app.webview.ChromeClient;
import app.webview.WebChromeHandler;

import compat.LifecycleCallbacks;
import app.permission.PermissionHelper;
import compat.ReflectionMethods;

import events.Event;
import org.greenrobot.eventbus.EventBus;

import handlers.ButtonHandler;

import tasks.Task;
import tasks.TaskHandler;
import tasks.TaskTracker;

import app.ui.DialogBuilder;
import ui.PageListener;

import app.ui.ToastHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.R;

public final class DispatchTask implements Runnable {

    /**
     * Second input of a job. Its type depends on kind, for example an Application, a Task, a
     * Context or a PermissionRequest.
     */
    public final Object payload;
    /**
     * First input of a job, usually the object the work acts on. In the default branch it is
     * instead the toast text.
     */
    public final Object target;
    /**
     * Selects the branch in run(). Values 0 to 12 have their own case, and any other value shows a
     * toast.
     */
    public final int kind;

    /**
     * Argument order is target, kind, payload. The other general constructor takes payload,
     * target, kind, so callers must match the order to the overload they call.
     */
    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        emptyString();
    }

    /**
     * Fixes kind 6 and gives the task its own fresh Registry as payload, so run() later takes an
     * event from that registry and posts it to this bus.
     */
    public DispatchTask(EventBus eventbus) {
        kind = 6;
        target = eventbus;
        payload = new Registry(10);
        emptyString();
    }

    /**
     * Same fields as the first constructor, but payload comes first. Java picks the overload by
     * where the int argument sits.
     */
    public DispatchTask(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        emptyString();
    }

    public static String emptyString()
    {
        return "";
    }

    public static void ignore(String s, String s1)
    {
    }

    // decodes Base64 text; returns the input unchanged if it cannot be decoded
    public static String decodeText(String txt)
    {
        String s;
        // The catch covers both a Base64 decode failure and a decoded text too short to yield a
        // second piece from the split. In either case txt is returned as given.
        try {
            String data = new String(Base64.decode(txt, Base64.DEFAULT));
            emptyString();
            Collections.emptyList();
            String[] seps = data.split("");
            Locale.getDefault();
            s = seps[1];
        } catch (Exception e) {
            emptyString();
            return txt;
        }
        Collections.emptySet();
        emptyString();
        ignore("\\'", "\\'");
        emptyString();
        ignore("'", "'");
        // Turns escaped single quotes into plain ones before the later replacements run.
        s = s.replace("\\'", "'");
        emptyString();
        ignore("", "");
        emptyString();
        s = s.replace("", "\n");
        Locale.getDefault();
        emptyString();
        ignore("", "");
        emptyString();
        ignore("", "");
        s = s.replace("", "");
        System.currentTimeMillis();
        emptyString();
        return s;
    }

    @Override
    public final void run() {
        // Each case casts target and payload itself. Only the case 4 early return skips the shared
        // statement after the switch.
        switch (kind) {
            // Finishes a pending overflow-menu open: the menu's callback is told of the mode
            // change first, then the popup is shown only if the menu view is still attached to a
            // window.
            case 0: {
                MenuPresenter presenter = (MenuPresenter) target;
                if (presenter.menu != null) {
                    MenuCallback callback = presenter.menu.callback;
                    if (callback != null)
                        callback.onModeChange(presenter.menu);
                }
                View menuView = (View) presenter.menuView;
                // A view with no window token is detached, and showing a popup on it would have no
                // window to attach to, so the popup is skipped in that case.
                if (menuView != null && menuView.getWindowToken() != null) {
                    MenuPopup popup = (MenuPopup) payload;
                    boolean isShow = false;
                    // A popup counts as shown if it was already showing or was just shown. An
                    // unshown popup with no anchor is not recorded.
                    if (!(popup.isShowing())) {
                        if (popup.anchor != null) {
                            popup.show(0, 0, false, false);
                            isShow = true;
                        }
                    } else {
                        isShow = true;
                    }
                    if (isShow)
                        presenter.overflowPopup = popup;
                }
                // The pending open is cleared on every path, so a second open can be scheduled
                // even if this one showed nothing.
                presenter.pendingOpen = null;
                break;
            }

            case 1:
                // Records the target as the callbacks' current object.
                LifecycleCallbacks callbacks = (LifecycleCallbacks) payload;
                callbacks.current = target;
                break;
            case 2: // unregister activity lifecycle callbacks
                Application app = (Application) payload;
                LifecycleCallbacks cb = (LifecycleCallbacks) target;
                SystemClock.uptimeMillis();
                app.unregisterActivityLifecycleCallbacks(cb);
                break;
            // Calls a method looked up by reflection on payload with target and false, adding a
            // decoded reason string when the preferred four-argument form exists and using the
            // two-argument fallback otherwise.
            case 3: {
                try {
                    Method preferred = ReflectionMethods.preferred;
                    if (preferred != null) {
                        emptyString();
                        ignore("", "");
                        String reason = EncodedStrings.decodeUrl(DispatchTask.decodeText(""));
                        System.nanoTime();
                        preferred.invoke(payload, target, false, reason);
                    } else {
                        Method fallback = ReflectionMethods.fallback;
                        TimeUnit.values();
                        fallback.invoke(payload, target, false);
                    }
                } catch (RuntimeException rtexception) {
                    // only a plain RuntimeException whose message has the expected prefix is rethrown
                    if (rtexception.getClass() == RuntimeException.class && rtexception.getMessage() != null) {
                        String message = rtexception.getMessage();
                        emptyString();
                        if (message.startsWith(EncodedStrings.decodeUrl(DispatchTask.decodeText("")))) {
                            throw rtexception;
                        }
                    }
                } catch (Throwable throwable) {
                    emptyString();
                    Thread.yield();
                    String tag = EncodedStrings.decodeUrl(DispatchTask.decodeText(""));
                    emptyString();
                    Calendar.getInstance();
                    Log.e(tag, EncodedStrings.decodeUrl(DispatchTask.decodeText("")), throwable);
                }
                break;
            }

            // Delivers an item to the list stored in the registry under a decoded key. A null item
            // is rejected with an IllegalArgumentException.
            case 4: {
                Registry registry = (Registry) target;
                androidx.fragment.app.u_2 item = (androidx.fragment.app.u_2) payload;
                if (item != null) {
                    emptyString();
                    ignore("", "");
                    String query = EncodedStrings.decodeUrl(decodeText(""));
                    LinkedList<Object> list = registry.entries.get(query);

                    // The lookup is repeated while holding the interned key, so concurrent users
                    // of the same key string serialize on one lock object. If the list is still
                    // missing, the item is dropped and run() returns.
                    if (list == null) {
                        synchronized (query.intern()) {
                            list = registry.entries.get(query);
                            if (list == null) {
                                emptyString();
                                return;
                            }
                        }
                    }
                    Registry.deliver(list, item);
                } else {
                    emptyString();
                    Looper.getMainLooper();
                    throw new IllegalArgumentException(EncodedStrings.decodeUrl(decodeText("")));
                }

                break;
            }

            // Hands the task to the owner's handler to complete, then forgets its id.
            case 5: {
                TaskTracker tracker = (TaskTracker) target;
                TaskHandler handler = tracker.owner.handler;
                Task task = (Task) payload;
                handler.complete(task);
                // Boxing the id makes this call remove(Object), removing the matching value. With
                // a plain int, List.remove would treat it as an index, for example removing the
                // element at position 7 instead of the id 7.
                tracker.pendingIds.remove(Integer.valueOf(task.id));
                break;
            }

            // Takes the next event from the registry and posts it on the bus. An empty registry is
            // an error, not a no-op.
            case 6: {
                Registry parent = (Registry) payload;
                Event event = parent.take();
                if (event == null) {
                    emptyString();
                    VelocityTracker.obtain();
                    throw new IllegalStateException(EncodedStrings.decodeUrl(decodeText("")));
                } else {
                    EventBus bus = (EventBus) target;
                    bus.post(event);
                    break;
                }
            }

            // Loads the payload URL in the activity.
            case 7:
                ((WebViewActivity) target).loadUrl((String) payload);
                break;
            // Gives the link to the activity first, and only if handleLink returns false posts an
            // ExternalViewTask of kind 10 wrapping this task to the UI handler.
            case 8: {
                WebViewActivity activity = ((PageListener) target).owner;
                if (!activity.handleLink(activity.activity, (String) payload))
                    activity.uiHandler.post(new ExternalViewTask(10, this));
                break;
            }
            // Same as case 8, but starts from a download listener and posts ExternalViewTask kind
            // 11.
            case 9: {
                WebViewActivity activity = ((DownloadStartListener) target).activity;
                if (!activity.handleLink(activity.activity, (String) payload))
                    activity.uiHandler.post(new ExternalViewTask(11, this));
                break;
            }
            // Answers a WebView permission request by mapping its requested resources to one
            // Android permission name, asking the user for it when it is not granted, then
            // granting the web request.
            case 10: {
                WebChromeHandler client = (WebChromeHandler) target;
                PermissionRequest request = (PermissionRequest) payload;
                String[] resources = request.getResources();
                int count = resources.length;
                emptyString();
                Calendar.getInstance();
                String permType = "";
                // Each resource is matched against decoded markers. Later matches overwrite
                // earlier ones, so with several matching resources the last one decides permType.
                for (int index = 0; index < count; index++) {
                    String res = resources[index];
                    emptyString();
                    ignore("", "");
                    if (res.contains(EncodedStrings.decodeUrl(decodeText("")))) {
                        emptyString();
                        Calendar.getInstance();
                        permType = EncodedStrings.decodeUrl(decodeText(""));
                    } else {
                        emptyString();
                        Locale.getDefault();
                        if (res.contains(EncodedStrings.decodeUrl(decodeText("")))) {
                            emptyString();
                            Calendar.getInstance();
                            permType = EncodedStrings.decodeUrl(decodeText(""));
                        }
                    }
                    emptyString();
                    Thread.yield();
                    if (!res.contains(EncodedStrings.decodeUrl(decodeText("")))) {
                        emptyString();
                        ignore("", "");
                        if (!res.contains(EncodedStrings.decodeUrl(decodeText("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    TimeUnit.values();
                    permType = EncodedStrings.decodeUrl(decodeText(""));
                }
                // An empty permType means no resource matched, so no runtime permission is
                // checked, but the request is still granted below.
                if (!"".equals(permType)) {
                    Context act = client.controller.context;
                    String[] perms = {permType};
                    boolean ok = true;
                    // Runtime checks apply from API 23. The context must be an Activity here,
                    // because requestPermissions needs one, and a non-Activity context fails the
                    // cast.
                    if (act != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean denied = false;
                        for (String p : perms) {
                            if (PermissionHelper.checkPermission(act, p) != PackageManager.PERMISSION_GRANTED) { denied = true; break; }
                        }
                        if (denied) {
                            PermissionHelper.requestPermissions((Activity) act, perms);
                            ok = false;
                        }
                    }
                    // After a new permission prompt, a decoded notice is toasted. The prompt's
                    // result is not awaited.
                    if (!ok) {
                        emptyString();
                        ignore("", "");
                        ToastHelper.show(client.controller.context, (EncodedStrings.decodeUrl(decodeText(""))));
                    }
                }
                // All requested resources are granted on every path, including when the Android
                // permission was just requested and not yet given.
                request.grant(request.getResources());
                break;
            }
            // Mirrors case 10 for the alternate web engine's PermissionRequest type, reading the
            // context from the client's host instead of its controller.
            case 11: {
                ChromeClient client = (ChromeClient) target;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) payload;
                String[] resources = request.getResources();
                int count = resources.length;
                emptyString();
                ignore("", "");
                String permType = "";
                for (int index = 0; index < count; index++) {
                    String res = resources[index];
                    emptyString();
                    ignore("", "");
                    if (res.contains(EncodedStrings.decodeUrl(decodeText("")))) {
                        emptyString();
                        ignore("", "");
                        permType = EncodedStrings.decodeUrl(decodeText(""));
                    } else {
                        emptyString();
                        ignore("", "");
                        if (res.contains(EncodedStrings.decodeUrl(decodeText("")))) {
                            emptyString();
                            ignore("", "");
                            permType = EncodedStrings.decodeUrl(decodeText(""));
                        }
                    }
                    emptyString();
                    Resources.getSystem();
                    // Only resources that match one of these two further markers reach the line
                    // that overwrites permType. The rest go straight to the next resource.
                    if (!res.contains(EncodedStrings.decodeUrl(decodeText("")))) {
                        emptyString();
                        Runtime.getRuntime();
                        if (!res.contains(EncodedStrings.decodeUrl(decodeText("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    Resources.getSystem();
                    permType = EncodedStrings.decodeUrl(decodeText(""));
                }
                if (!"".equals(permType)) {
                    Context act = client.host.context;
                    String[] perms = {permType};
                    boolean ok = true;
                    if (act != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean denied = false;
                        for (String p : perms) {
                            if (PermissionHelper.checkPermission(act, p) != PackageManager.PERMISSION_GRANTED) { denied = true; break; }
                        }
                        if (denied) {
                            PermissionHelper.requestPermissions((Activity) act, perms);
                            ok = false;
                        }
                    }
                    if (!ok) {
                        emptyString();
                        Collections.emptySet();
                        ToastHelper.show(client.host.context, (EncodedStrings.decodeUrl(decodeText(""))));
                    }
                }
                // As in case 10, the web request is granted regardless of the Android permission
                // state.
                request.grant(request.getResources());
                break;
            }
            // Announces a saved file with a broadcast carrying its file Uri, then shows a dialog
            // whose message formats the file's path into a string resource.
            case 12: {
                File file = (File) target;
                Context ctx = (Context) payload;
                Uri uri = Uri.fromFile(file);
                emptyString();
                Looper.getMainLooper();
                Intent intent = new Intent(EncodedStrings.decodeUrl(decodeText("")));
                intent.setData(uri);
                ctx.sendBroadcast(intent);
                DialogBuilder builder = new DialogBuilder(ctx);
                builder.params.title = builder.params.context.getText(R.string.mv1k);
                builder.params.message = String.format(ctx.getString(R.string.file_saved_format), file);
                // The ButtonHandler kinds tell the shared handler which action ran: 1 for the
                // positive button, 0 for a cancel.
                ButtonHandler closeListener = new ButtonHandler(this, 1);
                builder.params.positiveText = builder.params.context.getText(R.string.dialog_button_secondary);
                builder.params.positiveListener = closeListener;
                ButtonHandler cancelListener = new ButtonHandler(this, 0);
                builder.setCancelListener(cancelListener);
                Dialog dialog = builder.create();
                // With cancelable off, back and outside touches do not close the dialog, so the
                // positive button is the normal way out. The cancel listener fires only on an
                // explicit cancel().
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            default:
                // Here the roles are swapped: payload is the Context and target is the message
                // text.
                Toast.makeText((Context) payload, (String) target, Toast.LENGTH_LONG).show();
        }
        DispatchTask.emptyString();
    }
}
