/*
 * Shows FAQ entries as rows with a question, an answer and a plus/minus icon that expands or
 * collapses the answer. The text comes from FaqBean at bind time. The expanded state lives only in
 * the row's views, and the answer's visibility decides which way a tap goes.
 */
package com.dortevik.me.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.MyViewHolder> {

    private Context context;
    private List<FaqBean> list;

    public FaqAdapter(Context context, List<FaqBean> list) {
        this.context = context;
        // The list is kept by reference, and the adapter never changes it.
        this.list = list;
    }

    @Override
    public FaqAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.faq_row_item, parent, false);
        return new FaqAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FaqAdapter.MyViewHolder holder, int position) {

        FaqBean faqBean = list.get(position);
        // Binding sets the text and shows the row collapsed, with the plus icon, hidden answer
        // and white background.
        holder.question.setText(faqBean.getQuestion());
        holder.answer.setText(faqBean.getAnswer());
        holder.icon.setImageResource(R.mipmap.plus);
        holder.answer.setVisibility(View.GONE);
        holder.questionAndAnswer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView question;
        private CustomTextView answer;
        private ImageView icon;
        private RelativeLayout faqItem, questionAndAnswer;

        MyViewHolder(View itemView) {
            super(itemView);
            faqItem = itemView.findViewById(R.id.faqItem);
            questionAndAnswer = itemView.findViewById(R.id.questionAndAnswer);
            question = itemView.findViewById(R.id.question);
            answer = itemView.findViewById(R.id.answer);
            icon = itemView.findViewById(R.id.icon);
            // Only the icon reacts to taps; tapping the question text does nothing.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Answer visibility is the only open/closed flag: a hidden answer is shown
                    // with the minus icon and the answerColor background, and a shown one is
                    // hidden again with the plus icon and white.
                    if (answer.getVisibility() == View.GONE) {
                        icon.setImageResource(R.mipmap.minus);
                        answer.setVisibility(View.VISIBLE);
                        questionAndAnswer.setBackgroundColor(ContextCompat.getColor(context, R.color.answerColor));
                    } else {
                        icon.setImageResource(R.mipmap.plus);
                        answer.setVisibility(View.GONE);
                        questionAndAnswer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    }
                }
            });
        }
    }


}
