/*
 * Builds the home screen: it inflates FragmentHomeBinding, gets a HomeViewModel scoped to this
 * fragment and shows its observable text in textHome.
 */
package com.rentebex.dict.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import homemodel.HomeViewModel;

import databinding.FragmentHomeBinding;

public class HomeFragment extends Fragment 
{

	private FragmentHomeBinding binding;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		HomeViewModel homeViewModel =
				new ViewModelProvider(this).get(HomeViewModel.class);

		binding = FragmentHomeBinding.inflate(inflater, container, false);
		View root = binding.getRoot();

		final TextView textView = binding.textHome;
		// Tied to the view lifecycle, so text updates stop when the view is destroyed.
		homeViewModel.getText().observe(getViewLifecycleOwner(), textView::setText);
		return root;
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Released here because the binding must not outlive the view it wraps.
		binding = null;
	}
}
