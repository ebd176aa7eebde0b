/*
 * Sorts an Integer list ascending in place. An iterative quicksort with an explicit stack
 * partitions ranges longer than THRESHOLD and leaves short ranges unsorted. An insertion sort pass
 * then finishes the nearly sorted list. A null or empty list is returned unchanged.
 */
package com.nortaren.android.framework.widget;

import java.util.List;

public class QuickSort {
	/**
	 * Holds (low, high) index pairs, two slots per pending range.
	 */
	private static final int MAX_STACK_SIZE=4096;
	
	private static final int THRESHOLD=10;

	public static void sort(List<Integer> data) {
		if(null!=data){
			if(data.size()!=0)
			{		
				final int[] stack = new int[MAX_STACK_SIZE];
							 
				int top=-1;		
				top++;
				stack[top]=0;
				top++;
				stack[top]=data.size()-1;
										
				while(top>0)
				{
					int j=stack[top];	
					top--;
					int i=stack[top];		
					top--;
					
					// The middle element is the pivot; it is moved to the end so partitioning can
					// skip it.
					int pivot = data.get( (i+j)/2);
					swap(data, (i+j)/2, j);
							 
					int k=i-1; 
					int r=j;
					while(true)
					{
						while(data.get((++k))<pivot)
						{
						}
								
						while(((r!=0))&&(data.get((--r))>pivot))
						{
						}
								
						swap(data, k, r);
								
						if(k>=r)
						{
							break;
						}
					}		
							
					swap(data, k, r);
					swap(data, k, j);		
							
							
					// Ranges of THRESHOLD elements or fewer are not pushed; the final insertion
					// sort orders them.
					if((k-i)>THRESHOLD)	
					{
						top++;
						stack[top]=i;
						top++;
						stack[top]=k-1;			
					}
							
					if((j-k)>THRESHOLD)
					{	
						top++;
						stack[top]=k+1;
						top++;
						stack[top]=j;				
					}					
				}			
				
				insertSort(data);
			}
		}
	}
	
	private static void insertSort(List<Integer> data)
	{
		for(int i=1;i<data.size();i++)
		{
			for(int k=i;k>0;k--)
			{												
				if(data.get(k)<data.get((k-1)))
				{	
					swap(data, k, k-1);
				}				
			}
		}				
	}
	
	private static void swap(List<Integer> data,int x,int y)
	{
		int temp=data.get(x);
		data.set(x, data.get(y));
		data.set(y, temp);
	}
}
