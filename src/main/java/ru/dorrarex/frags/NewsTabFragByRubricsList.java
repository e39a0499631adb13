package ru.dorrarex.frags;

import java.util.ArrayList;

import ru.dorrarex.model.RubricItem;

/**
 * The news rubrics the app knows: the default rubric 12 and the rubric groups NewsRubricFragment
 * selects by id (40, 400 … 900).
 */
public class NewsTabFragByRubricsList {

    public static ArrayList<RubricItem> getNewsRubricsList() {
        ArrayList<RubricItem> rubricItems = new ArrayList<RubricItem>();
        rubricItems.add(new RubricItem("Главное", 400));
        rubricItems.add(new RubricItem("Новости города", 12));
        rubricItems.add(new RubricItem("Общество", 500));
        rubricItems.add(new RubricItem("Экономика", 600));
        rubricItems.add(new RubricItem("Спорт", 700));
        rubricItems.add(new RubricItem("Культура", 800));
        rubricItems.add(new RubricItem("Аналитика", 900));
        rubricItems.add(new RubricItem("Угадай по фото", 40));
        return rubricItems;
    }
}
