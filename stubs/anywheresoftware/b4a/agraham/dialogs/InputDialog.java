// Stand-in for the B4A Dialogs library (written from this app's calls): a modal custom-view dialog and
// a file chooser that answers with "dialog_result". Results: POSITIVE -1, CANCEL -3, NEGATIVE -2.
package anywheresoftware.b4a.agraham.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

public class InputDialog {
    static AlertDialog.Builder builder(Context ctx, CharSequence title, String positive, String cancel, String negative,
            Bitmap icon, DialogInterface.OnClickListener l) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(title);
        if (icon != null)
            b.setIcon(new BitmapDrawable(ctx.getResources(), icon));
        if (!positive.isEmpty())
            b.setPositiveButton(positive, l);
        if (!cancel.isEmpty())
            b.setNeutralButton(cancel, l);
        if (!negative.isEmpty())
            b.setNegativeButton(negative, l);
        return b;
    }

    public static class CustomDialog2 {
        private View view;
        private int width, height;

        public void AddView(Object view, int width, int height) {
            this.view = (View) view;
            this.width = width;
            this.height = height;
        }

        /** Modal: runs the main thread's messages until the dialog is closed. */
        public int Show(String title, String positive, String cancel, String negative, BA ba, Bitmap icon)
                throws Exception {
            Context ctx = ba.getActivity();
            final int[] result = {DialogInterface.BUTTON_NEUTRAL};
            final boolean[] closed = {false};
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            FrameLayout frame = new FrameLayout(ctx);
            frame.addView(view, new FrameLayout.LayoutParams(width, height));
            builder(ctx, title, positive, cancel, negative, icon, (d, which) -> result[0] = which).setView(frame)
                    .setOnDismissListener(d -> closed[0] = true).show();
            Method next = MessageQueue.class.getDeclaredMethod("next");
            Method recycle = Message.class.getDeclaredMethod("recycleUnchecked");
            next.setAccessible(true);
            recycle.setAccessible(true);
            MessageQueue queue = Looper.myQueue();
            while (!closed[0]) {
                Message m = (Message) next.invoke(queue);
                m.getTarget().dispatchMessage(m);
                recycle.invoke(m);
            }
            return result[0];
        }
    }

    public static class FileDialog {
        public int TextColor;
        private String filePath = "", fileFilter = "", chosenName = "";
        private boolean fastScroll;

        public void setFilePath(String path) {
            filePath = path;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFileFilter(String filter) {
            fileFilter = filter.toLowerCase(BA.cul);
        }

        public void setFastScroll(boolean enabled) {
            fastScroll = enabled;
        }

        public String getChosenName() {
            return chosenName;
        }

        /** Returns at once; a button raises "dialog_result" with the returned object as sender. */
        public Object ShowAsync(CharSequence title, String positive, String cancel, String negative, BA ba, Bitmap icon,
                boolean cancelable) {
            Context ctx = ba.getActivity();
            final Object task = new Object();
            // Only plain files directly in filePath are listed, with no folders to enter, unlike
            // the B4A Dialogs FileDialog, which lets the user browse into folders.
            String[] names = new File(filePath)
                    .list((dir, n) -> n.toLowerCase(BA.cul).endsWith(fileFilter) && new File(dir, n).isFile());
            if (names == null)
                names = new String[0];
            Arrays.sort(names);
            final String[] files = names;
            chosenName = "";
            ArrayAdapter<String> items = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_singlechoice, files) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getView(position, convertView, parent);
                    if (TextColor != 0)
                        v.setTextColor(TextColor);
                    return v;
                }
            };
            AlertDialog d = builder(ctx, title, positive, cancel, negative, icon, null).setCancelable(cancelable)
                    .setSingleChoiceItems(items, -1, (di, which) -> chosenName = files[which])
                    .setOnCancelListener(di -> ba.raiseEvent2(task, false, "dialog_result", false,
                            DialogInterface.BUTTON_NEUTRAL))
                    .show();
            d.getListView().setFastScrollEnabled(fastScroll);
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                    DialogInterface.BUTTON_NEGATIVE}) {
                d.getButton(which).setOnClickListener(v -> {
                    if (which != DialogInterface.BUTTON_NEUTRAL && chosenName.isEmpty())
                        return;
                    d.dismiss();
                    ba.raiseEvent2(task, false, "dialog_result", false, which);
                });
            }
            return task;
        }
    }
}
