/*
 * Builds the notifications screen: it inflates FragmentNotificationsBinding, gets a
 * NotificationsViewModel scoped to this fragment and mirrors that model's observable text into
 * textNotifications.
 */
package com.rentebex.dict.ui.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import notificationsmodel.NotificationsViewModel;

import databinding.FragmentNotificationsBinding;

public class NotificationsFragment extends Fragment 
{

	private FragmentNotificationsBinding binding;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		NotificationsViewModel notificationsViewModel =
				new ViewModelProvider(this).get(NotificationsViewModel.class);

		binding = FragmentNotificationsBinding.inflate(inflater, container, false);
		View root = binding.getRoot();

		final TextView textView = binding.textNotifications;
		// The view lifecycle owner ends observation when the view goes away, while the fragment
		// instance can remain.
		notificationsViewModel.getText().observe(getViewLifecycleOwner(), textView::setText);
		return root;
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Dropping the binding avoids holding the old view tree after onDestroyView.
		binding = null;
	}
}
