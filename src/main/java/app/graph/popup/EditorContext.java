package app.graph.popup;

/**
 * What an editor works in: the editor constructors that take one attach themselves to it.
 */
public interface EditorContext {
	void addEditor(EditorBase editor);
}
