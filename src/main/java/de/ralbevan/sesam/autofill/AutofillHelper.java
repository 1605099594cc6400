/*
 * Builds the autofill response that AuthActivity returns: StructureParser finds the password
 * fields in the assist structure, newDataset assigns the same password text to each of their ids,
 * and newRemoteViews renders the label the user sees for that dataset.
 */
package de.ralbevan.sesam.autofill;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;

import de.ralbevan.sesam.R;

public class AutofillHelper {

    public static FillResponse newResponse(
            Context context, AssistStructure structure, String password) {
        final StructureParser parser = new StructureParser(structure);
        final AutofillId[] autofillIds =
                parser.parse().stream().map(AssistStructure.ViewNode::getAutofillId).toArray(AutofillId[]::new);
        final Dataset dataset = AutofillHelper.newDataset(context, autofillIds, password);

        // Add the dataset to the response
        return new FillResponse.Builder().addDataset(dataset).build();
    }

    public static Dataset newDataset(Context context,
                                     AutofillId[] autofillIds, String password) {
        // The presentation label shows the password itself.
        final RemoteViews remoteViews = newRemoteViews(context.getPackageName(), password);
        final Dataset.Builder datasetBuilder = new Dataset.Builder(remoteViews);
        for (AutofillId autofillId : autofillIds) {
            datasetBuilder.setValue(autofillId, AutofillValue.forText(password));
        }
        // With no matching fields it returns null rather than building a dataset that holds no
        // values.
        return autofillIds.length > 0 ? datasetBuilder.build() : null;
    }

    public static RemoteViews newRemoteViews(
            String packageName, String remoteViewsText) {
        final RemoteViews presentation =
                new RemoteViews(packageName, R.layout.autofill_item);
        presentation.setTextViewText(R.id.infoText, remoteViewsText);
        return presentation;
    }

}
