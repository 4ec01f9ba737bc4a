/*
 * Stand-in for the billing (Digital Goods) request handler. Billing is not rebuilt: every request
 * gets an unpaid answer and nothing is charged.
 */
package c.a.b.c.a;

import android.content.Context;
import android.os.Bundle;

public class u {
    public u(Context context) {
    }

    public Bundle handleExtraCommand(String commandName, Bundle args) {
        Bundle answer = new Bundle();
        answer.putBoolean("paid", false);
        return answer;
    }
}
