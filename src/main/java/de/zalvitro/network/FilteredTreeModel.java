package de.zalvitro.network;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** corresponding to the filter, this class changes the view.
  * the model is still consistent with base model but the view is 
  * consistent with the visible nodes.
  *
  */
public class FilteredTreeModel implements TreeModel {

    /** the original model, which contains all nodes
      */
    TreeModel baseModel;
    /** the filter, which decides on the visible childs
      */
    NodeFilter filter;

    public FilteredTreeModel(TreeModel baseModel, NodeFilter filter) {
	this.filter = filter;
	this.baseModel = baseModel;
    }

    /** gets the child number <code>index</code> of the node <code>parent</code>
      * in the <b>current view</b>
      */
    public Object getChild(Object parent, int index) {
	// parent must be a TreeNode. Without a filter, indices pass straight through.
	int realchildren = ((TreeNode) parent).getChildCount();

	//no filter
	if (filter == null) {
	    return ((TreeNode) parent).getChildAt(index);
	} else

	//node is leaf
	if (realchildren == 0) {
	    // A childless parent throws for any index.
	    throw new ArrayIndexOutOfBoundsException("node has no children");
	}
	
	//default
	int realIndex = -1;
	int visibleIndex = -1;
	// realIndex always equals i. Example: children A rejected, B and C accepted; index 1 reaches
	// visibleIndex 1 at C and returns real child 2.
	for (int i = 0; i < realchildren; i++) {
	    TreeNode node = ((TreeNode) parent).getChildAt(i);
	    if(filter.accept(node)){
	    visibleIndex++;
	    }
	    realIndex++;
	    if (visibleIndex == index) {
		// Counting reads the TreeNode directly, but the child is fetched from baseModel by its
		// real index.
		return baseModel.getChild(parent, realIndex);
	    }
	}
	throw new ArrayIndexOutOfBoundsException("index unmatched");
    }

    public int getChildCount(Object parent) {
	int realchildren = ((TreeNode) parent).getChildCount();
	if (filter == null) {
	    return realchildren;
	} else {
	    if (realchildren == 0){
		return 0;
	    }
	    int count = 0;
	    for (int i = 0; i < realchildren; i++) {
		TreeNode node = ((TreeNode) parent).getChildAt(i);
		if(filter.accept(node)){
		    count++;
		}
	    }
	    return count;
	}
    }

    /** returns the root from the base model 
    */
    public Object getRoot() {
	return baseModel.getRoot();
    }

    /** returns if node is leaf
      */
    public boolean isLeaf(Object node) {
	return (getChildCount(node) == 0);
    }

    /** nothing happens
      */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /** returns the index of the child
      */
    public int getIndexOfChild(Object parent, Object child) {
	// Compares by identity. Each getChild call walks the children again, so the search is
	// quadratic. Rejected children yield -1.
	for(int i=0; i<getChildCount(parent); i++){
	    if(child == getChild(parent, i)){
	 	return i;
	    }
	} return -1;
    }


    /** nothing happens
      */
    public void addTreeModelListener(TreeModelListener listener) {
    }
    

    /** nothing happens
      */
    public void removeTreeModelListener(TreeModelListener listener) {
    }

    /** filters some nodes away. it keeps the shape of the original tree
      * and changes only the view
      *
      */
    static public interface NodeFilter{
	/** test if node is acceptable
	  */
	public boolean accept(TreeNode node);

    }
}
