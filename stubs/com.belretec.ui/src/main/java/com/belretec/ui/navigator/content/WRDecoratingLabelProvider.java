/*
 * Stand-in for the maker's UI bundle (com.belretec.ui): a label provider decorated by the
 * workbench's decorators.
 */
package com.belretec.ui.navigator.content;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;

public class WRDecoratingLabelProvider extends DecoratingLabelProvider {
	public WRDecoratingLabelProvider(ILabelProvider provider, ILabelDecorator decorator) {
		super(provider, decorator);
	}
}
