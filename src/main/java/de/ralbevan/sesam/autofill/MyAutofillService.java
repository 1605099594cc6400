package de.ralbevan.sesam.autofill;

import android.app.assist.AssistStructure;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.support.annotation.NonNull;
import android.view.autofill.AutofillId;

import de.ralbevan.sesam.R;

import java.util.List;

public class MyAutofillService extends AutofillService {
    @Override
    public void onFillRequest(@NonNull FillRequest request, @NonNull CancellationSignal cancellationSignal, @NonNull FillCallback callback) {
        // Get the structure from the request
        final List<FillContext> context = request.getFillContexts();
        // The last FillContext holds the screen of the current request. Earlier entries belong to
        // earlier requests in the same session.
        final AssistStructure structure = context.get(context.size() - 1).getStructure();
        // Requests coming from this app's own activities get no response, so the service never
        // offers to fill its own screens, AuthActivity included.
        if (structure.getActivityComponent().toShortString().contains("de.ralbevan.sesam")) {
            callback.onSuccess(null);
            return;
        }
        final StructureParser parser = new StructureParser(structure);
        final List<AssistStructure.ViewNode> nodes = parser.parse();

        // Require authentication before the detected views can be filled
        // Without a password field there is nothing to offer, so the response is null.
        if (nodes.size() > 0) {
            final AutofillId[] ids =
                    nodes.stream().map(AssistStructure.ViewNode::getAutofillId)
                            .toArray(AutofillId[]::new);
            final FillResponse.Builder response = new FillResponse.Builder();
            // The fields stay locked behind authentication. The user sees the prompt, and tapping
            // it opens AuthActivity, whose FillResponse result replaces this one.
            response.setAuthentication(ids,
                    // Pending intent that opens AuthActivity
                    AuthActivity.getAuthIntentSenderForResponse(this),
                    // Provides instructions for the user of how to log in
                    AutofillHelper.newRemoteViews(getPackageName(),
                            getString(R.string.autofill_sign_in_prompt)));
            callback.onSuccess(response.build());
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onSaveRequest(@NonNull SaveRequest request, @NonNull SaveCallback callback) {

    }
}
