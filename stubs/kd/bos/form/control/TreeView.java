// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/** A tree: its nodes, and the nodes a person has selected. */
public class TreeView extends Control {
    private final List<TreeNode> roots = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private boolean multi;

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isMulti() {
        return multi;
    }

    public void addNode(TreeNode node) {
        roots.add(node);
    }

    public List<TreeNode> getRoots() {
        return roots;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** A person checks nodes in the tree. */
    public void checkNodes(String... nodeIds) {
        if (!multi) {
            treeState.selected.clear();
        }
        for (String id : nodeIds) {
            treeState.selected.add(id);
        }
    }

    public static class TreeState {
        private final List<String> selected = new ArrayList<>();

        public List<String> getSelectedNodeId() {
            return new ArrayList<>(selected);
        }
    }
}
