package de.ralbevan.sesam.autofill;

import android.app.assist.AssistStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper used to traverse the {@link AssistStructure} contents.
 */
public class StructureParser {

    private final AssistStructure mStructure;
    /**
     * Each parse starts a new list. A list returned by an earlier call is not cleared.
     */
    private List<AssistStructure.ViewNode> mViewNodes;

    /**
     * Creates a parser for the given structure.
     */
    StructureParser(AssistStructure structure) {
        mStructure = structure;
    }

    public List<AssistStructure.ViewNode> parse() {
        mViewNodes = new ArrayList<>();
        final int nodes = mStructure.getWindowNodeCount();
        for (int i = 0; i < nodes; i++) {
            final AssistStructure.WindowNode windowNode = mStructure.getWindowNodeAt(i);
            traverseNode(windowNode.getRootViewNode());
        }
        return mViewNodes;
    }

    /**
     * Traverse the node and its children looking for views whose autofill hints
     * or hint text mark them as password fields.
     */
    private void traverseNode(AssistStructure.ViewNode viewNode) {
        // When a view declares autofill hints, only those decide, and they need the exact value
        // "password". Hint text is consulted only for views without hints and must match the whole
        // string, ignoring case. For example, "Password" matches but "Enter password" does not.
        if (viewNode.getAutofillHints() != null && viewNode.getAutofillHints().length > 0) {
            if (Arrays.asList(viewNode.getAutofillHints()).contains("password")) {
                mViewNodes.add(viewNode);
            }

        } else if ("password".equalsIgnoreCase(viewNode.getHint())
                || "passwort".equalsIgnoreCase(viewNode.getHint())) {
            mViewNodes.add(viewNode);
        }
        // Depth-first pre-order, so matches appear in view-tree order. Recursion depth equals the
        // tree depth.
        for (int i = 0; i < viewNode.getChildCount(); i++) {
            traverseNode(viewNode.getChildAt(i));
        }
    }
}
