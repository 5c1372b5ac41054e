/* Stand-in for the workbench's Types tab: lists the node's output fields each time it is shown. */
package com.spss.clementine.ui.panel;

import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TypePanel extends JPanel {
	private final OutputDataModelProvider provider;
	private final ExtensionObjectSwingUI swingUI;
	private final JTextArea fields = new JTextArea(12, 50);

	public TypePanel(OutputDataModelProvider provider, ExtensionObjectSwingUI swingUI) {
		super(new BorderLayout());
		this.provider = provider;
		this.swingUI = swingUI;
		fields.setEditable(false);
		add(new JScrollPane(fields));
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			fields.setText(describe(provider, swingUI));
		}
	}

	/** One line a field of the node's output: name, storage, measure and geometry type. */
	public static String describe(OutputDataModelProvider provider, ExtensionObjectSwingUI swingUI) {
		StringBuilder text = new StringBuilder("Field\tStorage\tMeasure\tGeometry\n");
		try {
			List<DataModelOperation> operations = provider.getDataModelOperations(null, swingUI.getControlValues());
			for (DataModelOperation operation : operations) {
				AddFieldImpl field = (AddFieldImpl) operation;
				FieldBase base = field.getFieldBase();
				text.append(field.getName()).append('\t').append(base.getStorageType()).append('\t').append(base.getMeasurementType());
				text.append('\t').append(base.getGeo() == null ? "" : base.getGeo().getGeometryType()).append('\n');
			}
		} catch (PaswDataModelException e) {
			text.append(e.getMessage());
		}
		return text.toString();
	}
}
