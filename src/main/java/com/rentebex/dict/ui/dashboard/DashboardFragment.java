/*
 * Builds the dashboard screen: it inflates the view binding, gets a DashboardViewModel scoped to
 * this fragment and shows that model's observable text in textDashboard.
 */
package com.rentebex.dict.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dashboardmodel.DashboardViewModel;

import databinding.FragmentDashboardBinding;

public class DashboardFragment extends Fragment 
{

	private FragmentDashboardBinding binding;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		DashboardViewModel dashboardViewModel =
				new ViewModelProvider(this).get(DashboardViewModel.class);

		binding = FragmentDashboardBinding.inflate(inflater, container, false);
		View root = binding.getRoot();

		final TextView textView = binding.textDashboard;
		// Observing with the view lifecycle owner stops updates once the view is destroyed, even
		// if the fragment lives on.
		dashboardViewModel.getText().observe(getViewLifecycleOwner(), textView::setText);
		return root;
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Cleared so the fragment keeps no reference to the destroyed views.
		binding = null;
	}
}
