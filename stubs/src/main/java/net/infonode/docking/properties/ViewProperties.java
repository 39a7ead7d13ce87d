// Stand-in for InfoNode Docking Windows (net.infonode.docking.properties, not served): a view's
// title and icon, shown in its title bar.
package net.infonode.docking.properties;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ViewProperties {
    private final JLabel titleLabel;

    public ViewProperties(JLabel titleLabel) {
        this.titleLabel = titleLabel;
    }

    public ViewProperties setTitle(String title) {
        titleLabel.setText(title);
        return this;
    }

    public ViewProperties setIcon(Icon icon) {
        titleLabel.setIcon(icon);
        return this;
    }
}
