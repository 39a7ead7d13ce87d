// Stand-in for InfoNode Docking Windows (net.infonode.docking.View, not served): a titled panel
// around one component.
package net.infonode.docking;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.infonode.docking.properties.ViewProperties;

public class View extends DockingWindow {
    private final JLabel titleLabel;
    private final ViewProperties viewProperties;
    private final Component component;

    public View(String title, Icon icon, Component component) {
        this.component = component;
        titleLabel = new JLabel(title, icon, JLabel.LEFT);
        titleLabel.setOpaque(true);
        titleLabel.setBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        viewProperties = new ViewProperties(titleLabel);
        add(titleLabel, BorderLayout.NORTH);
        if (component != null) {
            add(component, BorderLayout.CENTER);
        }
    }

    public ViewProperties getViewProperties() {
        return viewProperties;
    }

    public Component getComponent() {
        return component;
    }

    public String getTitle() {
        return titleLabel.getText();
    }
}
