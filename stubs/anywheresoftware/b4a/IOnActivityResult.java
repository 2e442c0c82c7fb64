// Stand-in for the B4A runtime's activity-result listener: BA.onActivityResult hands the result on.
package anywheresoftware.b4a;

import android.content.Intent;

public interface IOnActivityResult {
    void ResultArrived(int resultCode, Intent intent);
}
